/*
 * Callbacks for a screen that loads and changes a project's info.
 */
package com.teltedor.buildmanager.contract.manage;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.teltedor.buildmanager.model.StageModel;

import java.util.List;

public interface AlterProjectInfoView extends LoadingDialogController {
    void onSuccess();

    void onAlterSuccess();

    /**
     * isCache marks data taken from a cache, and currentStage is the stage now in progress.
     */
    void onLoadSuccess(ProjectInfo project, List<StageModel> stages, int currentStage, boolean isCache);

    /**
     * finish tells the screen whether to close after showing the message.
     */
    void onFailed(String message, boolean finish);
}
