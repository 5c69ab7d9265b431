/*
 * Receives followed owners with a size count, or a failure with a message and type code.
 */
package com.teltedor.buildmanager.contract.page;

import com.teltedor.buildmanager.model.TimeDisplayModel;

import java.util.List;

public interface AttentionOwnerView {
    void onSuccess(List<TimeDisplayModel> owners, int size);

    /**
     * @param type 2 无数据，3 出错
     */
    void onFailed(String message, short type);
}
