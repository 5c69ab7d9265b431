/*
 * Pairs an image list view, which takes HouseImage lists, with a presenter that loads them by
 * project and house id.
 */
package com.teltedor.buildmanager.contract;

import com.teltedor.buildmanager.contract.image.ImageListView;

public interface ImageListContract {

    interface View extends ImageListView {
    }

    interface Presenter {
        void loadImageList(int projectId, int houseId);

        void dispose();
    }
}
