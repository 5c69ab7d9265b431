/*
 * Single-method callback that is handed one int value through update().
 */
package com.brasavik.common.callback;

public interface IntUpdateListener {
    void update(int value);
}
