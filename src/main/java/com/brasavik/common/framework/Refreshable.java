/*
 * Declares one refresh action for any component that can reload itself.
 */
package com.brasavik.common.framework;

/**
 * 可刷新
 * 
 */
public interface Refreshable {
	void refresh();
}
