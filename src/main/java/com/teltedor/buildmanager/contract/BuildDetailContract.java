/*
 * Groups the build detail interfaces: a presenter offering only clear, an action view that also
 * controls a loading dialog, and a detail view that receives gallery records with stage,
 * inspection and item status values.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.GalleryModel;

import java.util.List;

public interface BuildDetailContract {

    interface Presenter {
        void clear();
    }

    interface View extends LoadingDialogController {
        void onSuccess();

        void onFailed(String message);
    }

    interface DetailView {
        void onDetailSuccess(List<GalleryModel> records, int stageStatus, int inspectionId, int itemStatus);

        void onDetailFailed(String message);
    }
}
