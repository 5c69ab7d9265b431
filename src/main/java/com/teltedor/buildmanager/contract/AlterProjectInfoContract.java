/*
 * Groups the view and presenter interfaces for changing a project. The view adds nothing to what
 * it extends, and the presenter deletes, updates or loads a project by id.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.ProjectInfo;

public interface AlterProjectInfoContract {

    interface AlterProjectInfoView extends com.teltedor.buildmanager.contract.manage.AlterProjectInfoView {
    }

    interface AlterProjectInfoPresenterContract {
        void deleteProject(int projectId);

        void updateProject(int projectId, ProjectInfo projectInfo);

        void loadProjectDetail(int projectId, boolean isCache);
    }
}
