/*
 * Defines the project settings view as SettingContract.View, and a presenter that supplies
 * named-code setting items and deletes a project by id.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.NamedCodeModel;

import java.util.List;

public interface ProjectSettingContract {

    interface ProjectSettingView extends SettingContract.View {
    }

    interface ProjectSettingPresenter {
        List<NamedCodeModel> getSettingItems();

        void deleteProject(int projectId);
    }
}
