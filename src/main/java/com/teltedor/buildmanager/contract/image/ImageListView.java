/*
 * Receives the images to show as a HouseImage list.
 */
package com.teltedor.buildmanager.contract.image;

import com.teltedor.buildmanager.model.HouseImage;

import java.util.ArrayList;

public interface ImageListView {
    void showImage(ArrayList<HouseImage> images);
}
