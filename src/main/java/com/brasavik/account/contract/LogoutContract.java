/*
 * Declares the logout contract: a refreshable presenter and a view with a loading dialog and
 * success or failure callbacks.
 */
package com.brasavik.account.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

public interface LogoutContract {


    interface LogoutPresenter extends Refreshable {
    }

    interface LogoutView extends LoadingDialogController {
        void onFailed(String message);

        void onSuccess();
    }
}
