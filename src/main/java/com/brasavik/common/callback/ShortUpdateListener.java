/*
 * Single-method callback that is handed one short value through update().
 */
package com.brasavik.common.callback;

public interface ShortUpdateListener {
    void update(short value);
}
