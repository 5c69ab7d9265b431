/*
 * Exposes the list package's ClientView under this contract without adding members.
 */
package com.teltedor.buildmanager.contract;

public interface ClientContract {

    /**
     * The name is fully qualified because this nested ClientView would otherwise shadow the one it
     * extends.
     */
    interface ClientView extends com.teltedor.buildmanager.contract.list.ClientView {
    }
}
