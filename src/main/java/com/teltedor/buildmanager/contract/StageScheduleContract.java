/*
 * Lets a stage schedule screen load a project's stages by id and receive them or a failure
 * message.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.StageModel;

import java.util.List;

public interface StageScheduleContract {

    /**
     * Calling detach ends the presenter's link to the view.
     */
    interface ProjectDateContract {
        void loadDates(int projectId);

        void detach();
    }

    interface ProjectDateView extends LoadingDialogController {
        void onSuccess(List<StageModel> stages);

        void onFailed(String message);
    }
}
