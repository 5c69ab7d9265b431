/*
 * Defines a date editing screen for one project, found by project id.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.StageModel;

import java.util.List;

public interface EditDateContract {

    interface DateView extends LoadingDialogController {
        /**
         * Receives the loaded stages with the project start and end; loadDates and resetDates both
         * take only the project id.
         */
        void onSuccess(List<StageModel> stages, long projectStart, long projectEnd);

        void onSuccessUploadDate();

        void onFailed(String message);
    }

    interface Presenter {
        void loadDates(int projectId);

        void resetDates(int projectId);

        /**
         * Sends the edited stages back for the same project id, answered by onSuccessUploadDate or
         * onFailed.
         */
        void uploadDates(int projectId, List<StageModel> stages);

        void detach();
    }
}
