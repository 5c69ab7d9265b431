/*
 * A tab bar whose tabs each open a drop-down list of string choices below them, remembering one
 * chosen index per tab. setData builds the tabs from a string-array resource and must come first.
 * A tab click opens that tab's list through changeSelectView, which creates the shared
 * RecyclerView adapter on first use and afterwards only swaps its data. currentSelectTabPosition
 * is the shared state: -1 means closed, otherwise it is the open tab, while selectedLists holds
 * each tab's last chosen item. Choosing an item, touching the background or tapping the open tab
 * again closes the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.brasavik.common.view.ArrayAdapter;
import com.brasavik.common.view.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenuDropDownView extends LinearLayout {

    private final long DEFAULT_DURATION = 300;

    private RecyclerView recyclerView;
    private View gpBody;
    private View bgView;
    private LinearLayout menuContainer;
    private Context mContext;

    private int currentSelectTabPosition = -1;

    private ArrayAdapter adapter;

    private BaseAdapter.OnItemClickListener<String> mListener;

    //动画
    private ObjectAnimator activityAlphaOut;
    private ObjectAnimator popTransOut;

    private List<Integer> selectedLists;

    public MenuDropDownView(Context context) {
        super(context, null);
    }

    public MenuDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MenuDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The item-click wrapper is attached only when the adapter is first built, so setListener has
     * to be called before the first tab is opened or item choices are never reported.
     */
    private void changeSelectView(int tabPosition, int arrayId) {
        if (null == adapter) {
            LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_drawable));
            recyclerView.addItemDecoration(itemDecoration);

            adapter = new ArrayAdapter(mContext, arrayId);
            if (null != mListener) {
                adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(View view, int position, String item) {
                        // Choosing the item already stored for this tab only closes the list
                        // without calling mListener; if tab 1 stored 2, choosing 2 again just
                        // closes, while choosing 4 stores 4 and reports it.
                        if (currentSelectTabPosition >= 0) {
                            int i = currentSelectTabPosition;
                            int selectedPosition = selectedLists.get(i);
                            if (selectedPosition == position) {
                                closeWindowMenu();
                                return;
                            }
                            selectedLists.set(i, position);
                        }
                        // mListener runs before closeWindowMenu resets currentSelectTabPosition,
                        // so the listener can still call changeTabName to relabel the tab that was
                        // open.
                        mListener.onItemClick(view, position, item);
                        closeWindowMenu();
                    }
                });
            }
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(arrayId);
        }
        // Highlights the item last chosen for this tab; a tab never chosen from shows index 0, the
        // value setData seeds.
        adapter.setSelected(selectedLists.get(tabPosition));
        viewShowAnim();
    }

    private void initView() {
        View rootView = View.inflate(mContext, R.layout.view_drop_down, this);
        menuContainer = (LinearLayout) rootView.findViewById(R.id.ll_menu_container);

        gpBody = rootView.findViewById(R.id.gp_body);
        bgView = rootView.findViewById(R.id.view_bg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_content);

        bgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch action on the background closes the menu, and returning true consumes
                // it.
                closeWindowMenu();
                return true;
            }
        });
    }

    /**
     * Works only while a list is open; once closed the index is -1 and the call does nothing.
     */
    public void changeTabName(String name) {
        if (currentSelectTabPosition >= 0) {
            TextView textView = (TextView) menuContainer.getChildAt(currentSelectTabPosition).findViewById(R.id.tv_name);
            textView.setText(name);
        }
    }

    public void closeWindowMenu() {
        int childCount = menuContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            menuContainer.getChildAt(i).setSelected(false);
        }
        viewHideAnim();
        currentSelectTabPosition = -1;
    }

    /**
     * Returns the live list, indexed by tab, so a caller's changes decide which item is
     * highlighted the next time that tab opens.
     */
    public List<Integer> getAllStatePosition() {
        return selectedLists;
    }

    public int getCurrentSelectTabPosition() {
        return currentSelectTabPosition;
    }

    public boolean isCloseWindowMenu() {
        return currentSelectTabPosition < 0;
    }

    /**
     * Only the first call inflates the layout and creates selectedLists; arrayIds is indexed by
     * tab position, so it needs an entry for every tab in the tabId array.
     */
    public void setData(Context context, int tabId, final int[] arrayIds) {
        if (menuContainer == null) {
            mContext = context;
            initView();
            selectedLists = new ArrayList<>();
        }
        String[] array = context.getResources().getStringArray(tabId);
        int length = array.length;
        for (int i = 0; i < length; i++) {
            // Each tab starts with item 0 recorded as chosen.
            selectedLists.add(0);
            View itemView = View.inflate(context, R.layout.view_drop_down_tab, null);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_name);
            textView.setText(array[i]);

            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click first closes whatever list is open; a different tab then opens its
                    // own list, while tapping the open tab leaves everything closed. With tab 0
                    // open, tapping tab 2 hides and reopens with tab 2's data, and tapping tab 0
                    // again just closes.
                    if (currentSelectTabPosition >= 0) {
                        menuContainer.getChildAt(currentSelectTabPosition).setSelected(false);
                        viewHideAnim();
                    }

                    if (position != currentSelectTabPosition) {
                        menuContainer.getChildAt(position).setSelected(true);
                        changeSelectView(position, arrayIds[position]);
                        // Set after changeSelectView, which takes the tab from its argument rather
                        // than from this field.
                        currentSelectTabPosition = position;
                    } else {
                        currentSelectTabPosition = -1;
                    }
                }
            });

            // Zero width with weight 1 gives every tab an equal share of the container.
            menuContainer.addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    public void setListener(BaseAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    protected void viewHideAnim() {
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
        gpBody.setVisibility(View.VISIBLE);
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
     * Same slide and fade as the open path: the list moves from -height to 0 while the background
     * alpha goes from 0 to 1 in 300 ms.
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
