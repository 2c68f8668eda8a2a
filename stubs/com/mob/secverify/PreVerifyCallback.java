/*
 * Plain stand-in for Mob SecVerify's pre-verification callback (not rebuilt here).
 */
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public interface PreVerifyCallback {
    void onComplete(Void data);

    void onFailure(VerifyException e);
}
