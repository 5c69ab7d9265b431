package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.ProjectBaseModel;

import java.util.List;

public interface CompletedProjectContract {

    interface Presenter {
        /**
         * @param stage         阶段，-1 全部
         * @param status        施工状态，-1 全部
         * @param overdue       超期状态，-1 全部
         * @param projectStatus 0 在建，1 已完工
         */
        void loadProjectList(int stage, int status, int overdue, int projectStatus, boolean refresh);

        /**
         * clear is one of the names BaseActivity calls on destroy for presenters registered
         * through setPresenterLifecycle.
         */
        void clear();
    }

    interface View {
        void displayProjectList(List<ProjectBaseModel> list);

        void onSuccess(boolean hasNext);

        /**
         * @param type 1 出错，2 无数据
         */
        void onFailed(String message, short type);
    }
}
