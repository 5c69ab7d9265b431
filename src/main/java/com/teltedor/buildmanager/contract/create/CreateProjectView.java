/*
 * Receives the new project's id on success, a message on failure, and loading dialog control.
 */
package com.teltedor.buildmanager.contract.create;

import com.brasavik.common.framework.LoadingDialogController;

public interface CreateProjectView extends LoadingDialogController {
    void onSuccess(Integer projectId);

    void onFailed(String message);
}
