/*
 * A numeric keypad that slides up over a dimmed background to enter a number of days. newInstance
 * stores the starting and maximum values in the arguments, and the overridden setArguments copies
 * them into day and maxRestDay. After the first layout, viewShow animates the keypad in and makes
 * any touch on the background animate it out. Digit and clear keys edit the StringBuilder sb,
 * which tvDays shows, in red when it is over the maximum. Confirm rejects an over-maximum value
 * with a toast; otherwise it hands the number to the host activity's ObjectCallback and slides the
 * pad away.
 */
package com.teltedor.buildmanager.view.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;

/**
 * 自定义键盘
 */
public class KeyboardFragment extends Fragment implements Animator.AnimatorListener, View.OnClickListener {
    private static final String EXTRA_REST_DAY = "rest_day";
    private static final String EXTRA_MAX_REST_DAY = "max_rest_day";

    private View root;
    private LinearLayout popupView;
    private View backgroundView;
    protected ObjectAnimator popTransOut, activityAlphaOut;
    private TextView tvDays;
    private ObjectCallback mListener;
    /**
     * Upper bound: a larger value turns red and is refused on confirm.
     */
    private int maxRestDay;

    /**
     * Animation length in milliseconds.
     */
    private final long DEFAULT_DURATION = 300;

    public static KeyboardFragment newInstance(int restDays, int maxDays) {
        KeyboardFragment fragment = new KeyboardFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_REST_DAY, restDays);
        args.putInt(EXTRA_MAX_REST_DAY, maxDays);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        popupView = (LinearLayout) root.findViewById(R.id.ll_content);
        backgroundView = root.findViewById(R.id.view_bg);
        // The slide animations use the pad's measured height, so showing waits for the first
        // layout; the listener removes itself so the pad is shown only once.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                KeyboardFragment.this.viewShow();
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        isTouch = false;
        tvDays = (TextView) root.findViewById(R.id.tv_rest_days);
        root.findViewById(R.id.tv_number_one).setOnClickListener(this);
        root.findViewById(R.id.tv_number_two).setOnClickListener(this);
        root.findViewById(R.id.tv_number_three).setOnClickListener(this);
        root.findViewById(R.id.tv_number_four).setOnClickListener(this);
        root.findViewById(R.id.tv_number_five).setOnClickListener(this);
        root.findViewById(R.id.tv_number_six).setOnClickListener(this);
        root.findViewById(R.id.tv_number_seven).setOnClickListener(this);
        root.findViewById(R.id.tv_number_eight).setOnClickListener(this);
        root.findViewById(R.id.tv_number_nine).setOnClickListener(this);
        root.findViewById(R.id.tv_number_zero).setOnClickListener(this);
        root.findViewById(R.id.tv_clear).setOnClickListener(this);
        root.findViewById(R.id.tv_confirm).setOnClickListener(this);
        // The display starts from the day value passed through the arguments.
        sb.append(day);
        tvDays.setText(sb.toString());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Both hide animators report here: the background stops taking touches and isTouch is
        // reset.
        backgroundView.setOnTouchListener(null);
        isTouch = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ObjectCallback, or the cast throws ClassCastException.
        mListener = (ObjectCallback) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_number_one:
                // A lone "0" is dropped before a digit is added, so 0 then 1 gives "1", not "01".
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(1);
                break;
            case R.id.tv_number_two:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(2);
                break;
            case R.id.tv_number_three:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(3);
                break;
            case R.id.tv_number_four:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(4);
                break;
            case R.id.tv_number_five:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(5);
                break;
            case R.id.tv_number_six:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(6);
                break;
            case R.id.tv_number_seven:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(7);
                break;
            case R.id.tv_number_eight:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(8);
                break;
            case R.id.tv_number_nine:
                if (sb.toString().equals("0")) {
                    sb.delete(0, 1);
                }
                sb.append(9);
                break;
            case R.id.tv_number_zero:
                // Zero is ignored while the entry is only "0"; after "5" it gives "50".
                if (sb.toString().equals("0") && sb.length() <= 1) {
                    break;
                }
                sb.append(0);
                break;
            case R.id.tv_clear:
                // Removes the last digit, and an emptied entry becomes "0"; for example "12"
                // becomes "1", then "0".
                sb.delete(sb.length() - 1, sb.length());
                if (sb.length() == 0) {
                    sb.append(0);
                }
                break;
            case R.id.tv_confirm:
                // With maxRestDay 30, "45" gives a toast and the pad stays open; "20" is passed to
                // the host and the pad slides away.
                double day = Double.parseDouble(sb.toString());
                if (day > maxRestDay) {
                    SafeToast.makeText(getContext(), "空窗期设置过大", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mListener != null) {
                    mListener.callback(Integer.parseInt(sb.toString()));
                }
                viewHideAnim();
                break;
        }
        // After every key the display is refreshed and coloured red while over the maximum.
        tvDays.setText(sb.toString());
        if (Double.parseDouble(sb.toString()) > maxRestDay) {
            tvDays.setTextColor(SystemUtils.getColor(getContext(), R.color.account_color_text_red));
        } else {
            tvDays.setTextColor(SystemUtils.getColor(getContext(), android.R.color.black));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = View.inflate(getActivity(), R.layout.view_keyboard, null);
        return root;
    }

    @Override
    public void setArguments(Bundle bundle) {
        // Reading here fills the fields as soon as newInstance sets the arguments; the bundle must
        // not be null.
        super.setArguments(bundle);
        day = bundle.getInt(EXTRA_REST_DAY);
        maxRestDay = bundle.getInt(EXTRA_MAX_REST_DAY);
    }

    protected void viewHideAnim() {
        activityAlphaOut = ObjectAnimator.ofFloat(backgroundView, "alpha", 1f, 0f);
        activityAlphaOut.setDuration(DEFAULT_DURATION + 50);
        activityAlphaOut.addListener(this);
        // The pad slides down by its own height from where it is now, while the background fades
        // over 350 ms, 50 ms longer than the slide.
        popTransOut = ObjectAnimator.ofFloat(popupView, "translationY", popupView.getTranslationY(), popupView.getMeasuredHeight());
        popTransOut.setDuration(DEFAULT_DURATION);
        popTransOut.addListener(this);
        popTransOut.start();
        activityAlphaOut.start();
    }

    /**
     * Keeps a burst of background touches from starting the hide animation more than once.
     */
    private boolean isTouch;
    private StringBuilder sb = new StringBuilder();
    private int day;

    public void viewShow() {
        backgroundView.setFocusable(true);
        backgroundView.setFocusableInTouchMode(true);
        // Consumes every background touch, and only the first one starts the hide.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isTouch) {
                    viewHideAnim();
                }
                isTouch = true;
                return true;
            }

        });
        // 空点击事件，拦截内容区域的点击
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        viewShowAnim();
    }

    protected void viewShowAnim() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
        alphaAnim.setDuration(DEFAULT_DURATION);
        ObjectAnimator popTransAnim = ObjectAnimator.ofFloat(popupView, "translationY",
                popupView.getMeasuredHeight(), 0f);
        popTransAnim.setDuration(DEFAULT_DURATION);
        popTransAnim.start();
        alphaAnim.start();
    }
}
