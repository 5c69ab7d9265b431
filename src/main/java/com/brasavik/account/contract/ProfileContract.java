/*
 * Declares the profile screen's contract: the view gets its menu rows, learns which edit succeeded
 * through a short code, or shows a failure message.
 */
package com.brasavik.account.contract;

import com.brasavik.account.model.MenuItem;
import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

import java.util.List;

public interface ProfileContract {


    interface ProfilePresenter extends Refreshable {
    }

    interface ProfileView extends LoadingDialogController {
        void onFailed(String message);

        void onSuccess(short type);//1:头像 2:用户名

        /**
         * Gets the rows to show; ProfilePresenterImpl sends an avatar row and a user-name row.
         */
        void initAdapterData(List<MenuItem> items);
    }
}
