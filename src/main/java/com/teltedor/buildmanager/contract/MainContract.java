/*
 * Gives the main screen menu callbacks: a View receives counted menu labels and the presenter only
 * clears.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.model.CountLabelModel;

import java.util.List;

public interface MainContract {

    interface Presenter {
        void clear();
    }

    interface View {
        void setMenuView(List<CountLabelModel> menus);
    }

    interface MainView extends View {
    }
}
