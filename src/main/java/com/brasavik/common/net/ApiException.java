/*
 * Unchecked exception that carries only an error message.
 */
package com.brasavik.common.net;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
