/*
 * Defines the inspection list presenter, which offers only clear, and the view callbacks that
 * receive an inspection summary with its items or a failure message.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.InspectionSummary;

import java.util.List;

public interface InspectionListContract {

    interface Presenter {
        void clear();
    }

    interface InspectionListView {
        void onListSuccess(InspectionSummary inspection, List<InspectionItem> items);

        void onListFailed(String message);
    }
}
