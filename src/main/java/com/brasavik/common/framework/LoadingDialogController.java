/*
 * Lets callers show and hide a loading dialog through one interface.
 */
package com.brasavik.common.framework;

public interface LoadingDialogController {

	/**
	 * 显示提示
	 */
	void showLoadingDialog();

	/**
	 * 关闭提示
	 */
	void dismissLoadingDialog();
}
