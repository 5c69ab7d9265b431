/*
 * Splits the project start flow between a presenter and a view.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.entity.ShareModel;

public interface ProjectStartContract {

    /**
     * Gains uploadAndStart, with photos, stage, start flag and project id, from SignInContract and
     * adds only teardown.
     */
    interface ProjectStartPresenter extends SignInContract.ProjectStartContract {
        void clearDisposables();
    }

    interface ProjectStartView extends LoadingDialogController {
        void onFailed(String message);

        /**
         * Reports whether the stage was the last one, together with share content and a live page
         * address.
         */
        void onSuccess(boolean isLastStage, ShareModel shareModel, String liveUrl);
    }
}
