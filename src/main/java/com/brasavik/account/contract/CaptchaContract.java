/*
 * Pairs a refreshable captcha presenter with a view that controls a loading dialog and receives
 * success, bitmap or failure callbacks.
 */
package com.brasavik.account.contract;

import android.graphics.Bitmap;

import com.brasavik.common.framework.LoadingDialogController;
import com.brasavik.common.framework.Refreshable;

public interface CaptchaContract {

    interface CaptchaPresenter extends Refreshable {
    }

    interface CaptchaView extends LoadingDialogController {
        void onFailed(String message);

        void onSuccess();

        /**
         * Receives the loaded image, kept apart from the plain success callback.
         */
        void onSuccessImage(Bitmap bitmap);

        void onVerifyImageFailed(String message);
    }
}
