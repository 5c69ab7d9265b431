package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.ProjectInfo3;

import java.util.List;

public interface InspectionListContract {

    interface Presenter {
        void clear();
    }

    interface InspectionListView {
        void onListSuccess(ProjectInfo3 inspection, List<InspectionItem> items);

        void onListFailed(String message);
    }
}
