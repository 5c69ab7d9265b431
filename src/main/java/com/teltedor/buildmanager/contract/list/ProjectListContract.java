/*
 * Gives a project list presenter a single dispose call for teardown.
 */
package com.teltedor.buildmanager.contract.list;

public interface ProjectListContract {
    void dispose();
}
