/*
 * Defines a presenter that loads a project's live photos and clears its work, and a view with
 * loading dialog control that receives nested lists of RoomPhoto or a failure message.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.RoomPhoto;

import java.util.List;

public interface ProjectLiveContract {

    interface Presenter {
        void loadProjectLive(int projectId);

        void clear();
    }

    interface View extends LoadingDialogController {
        void onSuccess(List<List<RoomPhoto>> rooms);

        void onFailed(String message);
    }
}
