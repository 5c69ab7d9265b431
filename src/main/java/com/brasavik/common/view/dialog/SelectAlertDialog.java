/*
 * Dialog fragment showing a title and a list of items from a string-array resource, and reporting
 * the tapped index to the host activity.
 */
package com.brasavik.common.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brasavik.common.callback.IntUpdateListener;

/**
 * 选项列表框，参数 "select"（string-array）与 "title"；选中项交给页面的 IntUpdateListener
 */
public class SelectAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set with "title" and "select" (an array resource id) before showing.
        // The host activity must implement IntUpdateListener, which receives which as the
        // zero-based index of the tapped item.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setItems(args.getInt("select"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IntUpdateListener) getActivity()).update(which);
                    }
                })
                .create();
    }
}
