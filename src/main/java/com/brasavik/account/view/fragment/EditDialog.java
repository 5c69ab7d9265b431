/*
 * Shows a user-name input dialog: a single-line EditText whose hint comes from the "hint"
 * argument, a cancel button that only closes, and an OK button that passes the trimmed text to the
 * hosting activity. The fragment needs an arguments bundle, and the activity must implement
 * ObjectCallback, or the cast on OK throws.
 */
package com.brasavik.account.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.brasavik.account.R;
import com.brasavik.common.callback.ObjectCallback;

/**
 * 修改昵称，确认后把输入交给页面的 ObjectCallback
 */
public class EditDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setSingleLine();
        editText.setHint(getArguments().getString("hint"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.account_manage_username)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ObjectCallback) getActivity()).callback(editText.getText().toString().trim());
                    }
                })
                .create();
    }
}
