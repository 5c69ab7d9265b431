/*
 * Extends AlterProjectInfoContract's presenter with a dispose call for teardown.
 */
package com.teltedor.buildmanager.contract.manage;

import com.teltedor.buildmanager.contract.AlterProjectInfoContract;

public interface AlterProjectInfoPresenterContract extends AlterProjectInfoContract.AlterProjectInfoPresenterContract {
    void dispose();
}
