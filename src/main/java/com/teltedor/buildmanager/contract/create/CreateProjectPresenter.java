/*
 * Creates a project from a filled ProjectInfo and offers dispose for teardown.
 */
package com.teltedor.buildmanager.contract.create;

import com.teltedor.buildmanager.model.ProjectInfo;

public interface CreateProjectPresenter {
    void createProject(ProjectInfo projectInfo);

    void dispose();
}
