/*
 * Adds a load-more action to something that can already refresh.
 */
package com.brasavik.common.framework;

public interface LoadMoreRefreshable extends Refreshable {
	void loadMore();
}
