/*
 * Declares the username-check contract: the presenter checks a name and the view shows a failure
 * or the check's result.
 */
package com.brasavik.account.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

public interface UsernameCheckContract {

    interface UsernameCheckPresenter extends Refreshable {
        void checkUsername(String name);
    }

    interface UsernameCheckView extends LoadingDialogController {
        void onFailed(String message);

        /**
         * Gets the outcome of a completed check: whether the name exists.
         */
        void onSuccess(boolean exists);
    }

}
