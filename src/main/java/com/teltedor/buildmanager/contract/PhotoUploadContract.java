/*
 * Lets a photo upload screen load selectable content options, then send photos for one project.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.OptionModel;

import java.util.List;

public interface PhotoUploadContract {

    interface PhotoUploadPresenter {
        void loadData();

        /**
         * Sends the project id, date text, remark, selected content as a JSON string and local
         * photo paths in one call.
         */
        void uploadPhotos(int projectId, String date, String remark, String contentJson, List<String> photoPaths);

        void clearDisposables();
    }

    interface PhotoUploadView extends LoadingDialogController {
        /**
         * Receives the options loaded by loadData, while onSendSuccess answers uploadPhotos.
         */
        void onSuccess(List<OptionModel> contents);

        void onSendSuccess();

        void onFailed(String message);
    }
}
