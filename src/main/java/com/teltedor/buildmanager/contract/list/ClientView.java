/*
 * Callbacks for a paged client list screen and for updating a client's status.
 */
package com.teltedor.buildmanager.contract.list;

import com.brasavik.common.framework.LoadingDialogController;
import com.teltedor.buildmanager.model.TimeDisplayModel;

import java.util.List;

public interface ClientView extends LoadingDialogController {
    /**
     * Receives the clients to show with counts of those not yet contacted and those contacted.
     */
    void displayData(List<TimeDisplayModel> clients, int unContact, int contact);

    /**
     * hasNext tells the screen whether more pages follow.
     */
    void onSuccess(boolean hasNext);

    /**
     * @param type 1 出错，2 无数据
     */
    void onFailed(String message, short type);

    void onUpdateStatusSuccess();

    void onUpdateStatusFailed(String message);
}
