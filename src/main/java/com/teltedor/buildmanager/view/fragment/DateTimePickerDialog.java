/*
 * A DialogFragment that shows a DatePicker opened on the CalendarDate passed in its arguments and
 * reports the chosen date to an ObjectCallback as a new CalendarDate. On the SM-N9002 model it
 * uses a layout with cancel and confirm buttons, and confirm reports the date. On other devices
 * the first date change reports the date and closes the dialog. setArguments must run before the
 * dialog is created, because onCreateDialog reads dateTime.
 */
package com.teltedor.buildmanager.view.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.CalendarDate;
import com.brasavik.common.callback.ObjectCallback;

public class DateTimePickerDialog extends DialogFragment implements DatePicker.OnDateChangedListener {

    public static final String KEY_DATE_TIME = "date_time";
    /**
     * Compared with Build.MODEL to choose between the button layout and the change-listener
     * layout.
     */
    private final String DEVICE_NAME = "SM-N9002";
    private Dialog mDialog;
    private ObjectCallback mListener;

    private DatePicker datePicker;
    private CalendarDate dateTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;//n9002的机型，样式不同
        if (Build.MODEL.equals(DEVICE_NAME)) {
            view = View.inflate(getActivity(), R.layout.fm_dialog_date_n9002, null);
            view.findViewById(R.id.tv_date_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.tv_date_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // DatePicker months are 0-based, so adding 1 gives CalendarDate its
                        // 1-based month.
                        mListener.callback(new CalendarDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    }
                    dismiss();
                }
            });
        } else {
            view = View.inflate(getActivity(), R.layout.fm_dialog_date, null);
        }
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // The reverse step: subtract 1 from CalendarDate's month for the picker. The change
        // listener is left null on the button layout, so only confirm reports there.
        datePicker.init(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(),
                Build.MODEL.equals(DEVICE_NAME) ? null : this);
        mDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        mDialog.setContentView(view);
        // A touch outside dismisses the dialog without reporting anything.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        return mDialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (mListener != null) {
            mListener.callback(new CalendarDate(year, monthOfYear + 1, dayOfMonth));
        }
        dismiss();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Caches the start date for onCreateDialog. The calling fragment passes a new Bundle
        // before every show.
        dateTime = args.getParcelable(KEY_DATE_TIME);
    }

    public void setListener(ObjectCallback listener) {
        this.mListener = listener;
    }
}
