/*
 * Plain stand-in for Mob SecVerify's VerifyException (not rebuilt here).
 */
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {

    public VerifyException(String message) {
        super(message);
    }
}
