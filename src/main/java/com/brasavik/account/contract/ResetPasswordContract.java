/*
 * Declares the reset-password contract: a refreshable presenter and a view with a loading dialog
 * and success or failure callbacks.
 */
package com.brasavik.account.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

public interface ResetPasswordContract {

    interface ResetPasswordPresenter extends Refreshable {
    }

    interface ResetPasswordView extends LoadingDialogController {
        void onFailed(String message);

        void onSuccess();
    }
}
