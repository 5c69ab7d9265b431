/*
 * Pairs a cache screen, which shows the disk cache size as text and loading dialogs, with a
 * presenter that refreshes or clears it.
 */
package com.teltedor.buildmanager.contract;

import com.brasavik.common.framework.LoadingDialogController;

public interface CacheContract {

    interface CacheView extends LoadingDialogController {
        void showDiskCache(String size);
    }

    interface CachePresenter {
        void refreshCacheSize();

        void clearCache();

        void clearDisposables();
    }
}
