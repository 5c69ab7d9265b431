/*
 * Declares the login screen's contract: the presenter takes a username and password, and the view
 * reports success or an error.
 */
package com.brasavik.account.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

public interface LoginContract {

    interface LoginView extends LoadingDialogController{
        void onSuccess();
        void onFailed(String error);
    }

    interface LoginPresenter extends Refreshable{
        void login(String username,String password);
    }
}
