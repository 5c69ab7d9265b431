/*
 * Untitled progress dialog that the user cannot cancel. The back key instead closes it and calls
 * the optional OnBackListener. show skips adding when the fragment is already added, and dismiss
 * only acts while attached to a fragment manager.
 */
package com.brasavik.common.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 等待框：不可取消，返回键交给 OnBackListener
 */
public class LoadingDialog extends DialogFragment {

    public interface OnBackListener {
        void onBack();
    }

    private OnBackListener listener;

    public void setOnBackListener(OnBackListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back down and up events are both consumed, but only the up event acts, so one
                // press dismisses once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    if (listener != null) {
                        listener.onBack();
                    }
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            // Allowing state loss lets the dialog close even after the host has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
