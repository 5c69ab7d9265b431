/*
 * Lets the user pick construction content options grouped under four tabs. onSetData supplies the
 * OptionModel list. Each tab click rebuilds the rows with models whose type equals the tab index
 * plus one, each row having a checkbox bound to its model. At most three models may be selected
 * across all tabs, and getConstructionContentJSONArray collects the sort values of the selected
 * ones. isInited and the onInit/onSetData hooks come from AbsLinearLayout.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.OptionModel;
import com.brasavik.common.view.AbsLinearLayout;

import java.util.List;

import org.json.JSONArray;

public class ConstructionContentView extends AbsLinearLayout implements View.OnClickListener {

    private List<OptionModel> lists;

    private TextView[] textViews;

    private LinearLayout gpContent;

    public ConstructionContentView(Context context) {
        super(context);
    }

    public ConstructionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstructionContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts selected models across every type, not just the visible tab. Callers pair it with the
     * model's own state, so deselecting is always allowed.
     */
    private boolean isBeyondLimit() {
        int count = 0;
        for (OptionModel model : lists) {
            if (model.isSelected()) {
                count++;
            }
        }
        if (count == 3) {
            return true;
        }
        return false;
    }

    /**
     * type must be 0 to 3, matching the four tab views. Initialization runs lazily if it has not
     * run yet, so textViews and gpContent exist before use.
     */
    private void setSelected(int type) {
        if (!isInited) onInit();
        for (int i = 0; i < 4; i++) {
            textViews[i].setSelected(false);
        }
        // Only the chosen tab stays highlighted.
        textViews[type].setSelected(true);

        // With no data yet, only the tab highlight changes.
        if (lists != null) {
            gpContent.removeAllViews();
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                OptionModel model = lists.get(i);
                // Tab index 0 shows models of type 1, and so on.
                if (model.getType() == type + 1) {
                    LinearLayout view = (LinearLayout) inflate(getContext(), R.layout.item_construction_content, null);
                    android.widget.CheckBox cb = (android.widget.CheckBox) view.findViewById(R.id.cb_select);
                    cb.setChecked(model.isSelected());
                    // A copy of the index for use inside the click handlers.
                    int position = i;
                    // Tapping the row and tapping the checkbox run the same logic. The final
                    // setChecked makes the box show the model's state whatever the click itself
                    // toggled.
                    view.findViewById(R.id.ll_content).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.widget.CheckBox cb = (android.widget.CheckBox) v.findViewById(R.id.cb_select);
                            // If three are already selected, an unselected model is kept unchecked
                            // and a toast says at most three may be chosen.
                            if (isBeyondLimit() && !model.isSelected()) {
                                cb.setChecked(false);
                                Toast.makeText(getContext(), "最多只能选择三个", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            model.setSelected(!model.isSelected());
                            lists.set(position, model);
                            cb.setChecked(model.isSelected());
                        }
                    });
                    cb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.widget.CheckBox cb = (android.widget.CheckBox) v;
                            if (isBeyondLimit() && !model.isSelected()) {
                                cb.setChecked(false);
                                Toast.makeText(getContext(), "最多只能选择三个", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            model.setSelected(!model.isSelected());
                            lists.set(position, model);
                            cb.setChecked(model.isSelected());
                        }
                    });
                    TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                    tvContent.setText(model.getValue());
                    gpContent.addView(view);
                }
                gpContent.requestLayout();
            }
        }
    }

    /**
     * Returns the sort values of selected models in list order, or an empty array if none are
     * selected. onSetData must have supplied the list first.
     */
    public JSONArray getConstructionContentJSONArray() {
        JSONArray array = new JSONArray();
        for (OptionModel model : lists) {
            if (model.isSelected()) {
                array.put(model.getSort());
            }
        }
        return array;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_one) {
            setSelected(0);
        } else if (id == R.id.btn_two) {
            setSelected(1);
        } else if (id == R.id.btn_three) {
            setSelected(2);
        } else if (id == R.id.btn_four) {
            setSelected(3);
        }
    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onInit() {
        gpContent = (LinearLayout) findViewById(R.id.ll_container);
        textViews = new TextView[4];
        textViews[0] = (TextView) findViewById(R.id.btn_one);
        textViews[1] = (TextView) findViewById(R.id.btn_two);
        textViews[2] = (TextView) findViewById(R.id.btn_three);
        textViews[3] = (TextView) findViewById(R.id.btn_four);
        for (TextView textView : textViews) {
            textView.setOnClickListener(this);
        }
        // At init the list may still be empty, so only tab 0 is highlighted.
        setSelected(0);
    }

    @Override
    protected void onSetData(Object data) {
        // The data must be a List of OptionModel. Each new list resets the view to the first tab.
        this.lists = (List<OptionModel>) data;
        setSelected(0);
    }
}
