/*
 * Plain stand-in for Mob SecVerify, a carrier's one-tap number sign-in service (not rebuilt here). With no
 * carrier to ask on this machine, preVerify and verify report failure through onFailure, so no login page
 * ever opens and none of the page callbacks fires.
 */
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;

import java.util.function.Consumer;

public final class SecVerify {

    private static final String NO_CARRIER = "No carrier network can verify this number";

    public static void preVerify(PreVerifyCallback callback) {
        callback.onFailure(new VerifyException(NO_CARRIER));
    }

    public static void verify(VerifyCallback callback) {
        callback.onFailure(new VerifyException(NO_CARRIER));
    }

    /**
     * Closes the login page when one is open; none ever is here.
     */
    public static void finishOAuthPage() {
    }

    public static void setTimeOut(int timeout) {
    }

    public static void setUiSettings(UiSettings settings) {
    }

    public static void OtherOAuthPageCallBack(OAuthPageCallBack callBack) {
        callBack.initCallBack(new PageCallbacks());
    }

    public interface OAuthPageCallBack {
        void initCallBack(PageCallbacks config);
    }

    /**
     * Where the login page's listeners are registered.
     */
    public static final class PageCallbacks {
        public void pageOpenCallback(Runnable callback) {
        }

        public void loginBtnClickedCallback(Runnable callback) {
        }

        public void agreementPageClosedCallback(Runnable callback) {
        }

        public void agreementPageOpenedCallback(Runnable callback) {
        }

        public void cusAgreement1ClickedCallback(Runnable callback) {
        }

        public void cusAgreement2ClickedCallback(Runnable callback) {
        }

        public void pageCloseCallback(Runnable callback) {
        }

        public void checkboxStatusChangedCallback(Consumer<Boolean> callback) {
        }
    }
}
