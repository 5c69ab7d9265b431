/*
 * Confirmation dialog whose title and message come from the "title" and "content" arguments. OK
 * calls the listener's update with WHICH_CONFIRM, and cancel only closes. An arguments bundle must
 * be set before showing, and with no listener OK just closes.
 */
package com.brasavik.common.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brasavik.common.callback.ShortUpdateListener;

/**
 * 确认框，参数 "title" 与 "content"；确认时通知 update(12)
 */
public class CustomAlertDialog extends DialogFragment {
    public static final short WHICH_CONFIRM = 12;
    /**
     * It is held only in this field, so a new instance of the fragment has no listener until
     * setListener is called again.
     */
    private ShortUpdateListener listener;

    public void setListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.update(WHICH_CONFIRM);
                        }
                    }
                })
                .create();
    }
}
