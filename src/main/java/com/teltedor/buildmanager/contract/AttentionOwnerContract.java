/*
 * Holds a view interface that only extends another view interface.
 */
package com.teltedor.buildmanager.contract;

public interface AttentionOwnerContract {

    interface AttentionOwnerView extends com.teltedor.buildmanager.contract.page.AttentionOwnerView {
    }
}
