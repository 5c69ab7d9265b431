/*
 * Under the names ProjectSettingContract and ProjectSettingView, defines a stage inspection
 * presenter that loads detail by stage id and detaches. It also defines a view with loading dialog
 * control that receives inspection summaries or a message with an int type.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.InspectionSummary;

import java.util.List;

public interface StageInspectionContract {

    interface ProjectSettingContract {
        void loadDetail(int stageId);

        /**
         * detach is one of the release names BaseActivity.onDestroy tries, so a registered
         * presenter has it called when the page is destroyed.
         */
        void detach();
    }

    interface ProjectSettingView extends LoadingDialogController {
        void onSuccess(List<InspectionSummary> inspections);

        /**
         * @param type 3 暂无验收
         */
        void onFailed(String message, int type);
    }
}
