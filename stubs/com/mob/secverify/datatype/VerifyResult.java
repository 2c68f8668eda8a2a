/*
 * Plain stand-in for Mob SecVerify's login result (not rebuilt here); the stand-in never logs in, so it
 * never makes one.
 */
package com.mob.secverify.datatype;

public abstract class VerifyResult {
    public abstract String getOpToken();

    public abstract String getOperator();

    public abstract String getToken();
}
