/*
 * Pairs a settings presenter, built on ProjectSettingContract's presenter plus clear, with a view
 * that gets success, failure and loading dialogs.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;

public interface SettingContract {

    interface Presenter extends ProjectSettingContract.ProjectSettingPresenter {
        void clear();
    }

    interface View extends LoadingDialogController {
        void onSuccess();

        void onFailed(String message);
    }
}
