/*
 * Gives an inspection screen a plain success or failure callback, the failure carrying a message.
 */
package com.teltedor.buildmanager.contract;

public interface InspectionContract {

    interface InspectionView {
        void onSuccess();

        void onFailed(String message);
    }
}
