/*
 * Holds the uploadAndStart call that ProjectStartContract's presenter builds on, plus an alias of
 * its view.
 */
package com.teltedor.buildmanager.contract;

public interface SignInContract {

    /**
     * Fully qualified because this interface's own nested ProjectStartContract shadows the outer
     * type of that name.
     */
    interface ProjectStartView extends com.teltedor.buildmanager.contract.ProjectStartContract.ProjectStartView {
    }

    interface ProjectStartContract {
        void uploadAndStart(String[] photos, int stageId, int isStart, int projectId);
    }
}
