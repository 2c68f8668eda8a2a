/*
 * Plain stand-in for HMS's ApiException (not served): what the push token stand-in throws.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
