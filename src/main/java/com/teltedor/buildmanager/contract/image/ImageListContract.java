/*
 * Reuses the contract package's image list presenter under the image package name.
 */
package com.teltedor.buildmanager.contract.image;

public interface ImageListContract extends com.teltedor.buildmanager.contract.ImageListContract.Presenter {
}
