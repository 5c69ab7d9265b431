/*
 * A drop-down panel that slides a one-column list of strings down from above while its background
 * layer fades in, and fades it back out when closed. setData must run first: it stores the
 * context, inflates the layout into this view once, and installs a new adapter that takes whatever
 * item listener was set before it. Opening and closing only run these animations and flip
 * isClosed. A touch on the background closes the panel and reports to the close callback.
 */
package com.teltedor.buildmanager.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.teltedor.buildmanager.R;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.view.ArrayAdapter;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class DropDownView extends FrameLayout {

    private final long DEFAULT_DURATION = 300;
    private Context mContext;

    private RecyclerView recyclerView;
    private View gpBody;
    private View bgView;

    private boolean isClosed = true;
    private boolean isInitedView = false;

    private ArrayAdapter adapter;

    private ObjectCallback closeListener;

    private BaseAdapter.OnItemClickListener<String> mListener;

    //动画
    private ObjectAnimator activityAlphaOut;
    private ObjectAnimator popTransOut;

    public DropDownView(Context context) {
        super(context, null);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called only from setData, because the constructors do not keep a context and mContext is
     * needed for inflation; the isInitedView guard keeps the layout from being inflated into this
     * view a second time.
     */
    private void initView() {
        View rootView = View.inflate(mContext, R.layout.view_popup_window, this);
        gpBody = rootView.findViewById(R.id.gp_body);
        bgView = rootView.findViewById(R.id.view_bg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_content);

        bgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN closes and notifies, so a tap fires the callback once;
                // returning true for every action consumes the whole gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    closePopupWindow();
                    if (closeListener != null) {
                        closeListener.callback(null);
                    }
                }
                return true;
            }
        });
        isInitedView = true;
    }

    public void closePopupWindow() {
        viewHideAnim();
    }

    public boolean isClosedPopupWindow() {
        return isClosed;
    }

    public boolean isInitedView() {
        return isInitedView;
    }

    public void openPopupWindow() {
        viewShowAnim();
    }

    public void setCloseListener(ObjectCallback closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Can be called again to replace the list: a new adapter is built each time, so a selection
     * set earlier is dropped and the current mListener is copied in at this point.
     */
    public void setData(Context context, List<String> lists) {
        mContext = context;
        if (!isInitedView) {
            initView();
        }
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The divider is added only when no decoration exists yet, so repeated setData calls do
        // not stack dividers.
        if (recyclerView.getItemDecorationCount() == 0) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
        }

        adapter = new ArrayAdapter(context, lists);
        adapter.setOnItemClickListener(mListener);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(BaseAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing until setData has created an adapter.
     */
    public void setSelectedPosition(int position) {
        if (null != adapter) {
            adapter.setSelected(position);
        }
    }

    protected void viewHideAnim() {
        isClosed = true;
        gpBody.setVisibility(View.GONE);
        activityAlphaOut = ObjectAnimator.ofFloat(bgView, "alpha", 1, 0f);
        activityAlphaOut.setDuration(DEFAULT_DURATION);
        popTransOut = ObjectAnimator
                .ofFloat(recyclerView, "translationY", recyclerView.getTranslationY(), 0);
        popTransOut.setDuration(DEFAULT_DURATION);

        popTransOut.start();
        activityAlphaOut.start();

    }

    protected void viewShowAnim() {
        isClosed = false;
        gpBody.setVisibility(View.VISIBLE);
        // While gpBody was GONE the list may not have been measured, so the animation waits for
        // the next layout pass to learn its height; the listener removes itself so it fires once.
        if (recyclerView.getMeasuredHeight() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewShowAnim(-recyclerView.getMeasuredHeight());
                }

            });
        } else {
            viewShowAnim(-recyclerView.getMeasuredHeight());
        }
    }

    /**
     * Slides the list from pop to its resting offset 0 while the background fades in over the same
     * 300 ms; a list measured 400 px tall starts at translationY -400.
     */
    private void viewShowAnim(float pop) {
        ObjectAnimator activityAlphaIn = ObjectAnimator.ofFloat(bgView, "alpha", 0, 1f);
        activityAlphaIn.setDuration(DEFAULT_DURATION);

        ObjectAnimator popTransIn = ObjectAnimator
                .ofFloat(recyclerView, "translationY", pop, 0);
        popTransIn.setDuration(DEFAULT_DURATION);
        popTransIn.start();
        activityAlphaIn.start();
    }


}
