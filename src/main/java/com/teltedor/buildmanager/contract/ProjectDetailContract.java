/*
 * Pairs a project detail presenter (load detail, load a live page by URL, start a stage, clear)
 * with a view that controls a loading dialog and receives the detail model, live page HTML or a
 * failure message.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.ProjectDetailModel;

public interface ProjectDetailContract {

    interface Presenter {
        void loadProjectDetail(int projectId);

        void loadLivePage(String url);

        void startStage(int projectId);

        void clear();
    }

    interface View extends LoadingDialogController {
        void onSuccess(ProjectDetailModel model);

        void onFailed(String message);

        void onLiveSuccess(String html);
    }
}
