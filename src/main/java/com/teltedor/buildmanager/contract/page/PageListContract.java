/*
 * Gives a paged list presenter a single dispose call for teardown.
 */
package com.teltedor.buildmanager.contract.page;

public interface PageListContract {
    void dispose();
}
