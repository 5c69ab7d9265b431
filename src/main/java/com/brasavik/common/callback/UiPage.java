/*
 * Page contract with init and close hooks, a back-allowed check and a short-value listener.
 */
package com.brasavik.common.callback;

public interface UiPage {
    void onInit();
    boolean canBack();
    void onClose();
    void setUIListener(ShortUpdateListener listener);
}
