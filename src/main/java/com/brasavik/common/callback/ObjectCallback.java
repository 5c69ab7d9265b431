/*
 * Single-method callback that receives one result of any type as an Object.
 */
package com.brasavik.common.callback;

public interface ObjectCallback {
    void callback(Object result);
}
