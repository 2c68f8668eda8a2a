/*
 * Checks the mob channel's answers on a MainActivity built fresh for each test: a failed
 * secVerify, closeSecVerify, and an unknown method name.
 */
package com.torrirel.simpleplay;

import static com.torrirel.simpleplay.DartRunner.Reply.NOT_IMPLEMENTED;
import static com.torrirel.simpleplay.DartRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobChannelTest {

    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void secVerifyFailureAnswersFailLoginAndShowsTheReason() throws Exception {
        // With no carrier present, verification fails. The channel answers status failLogin and
        // shows exactly one toast, carrying a non-empty reason.
        assertEquals(Map.of("status", "failLogin"), call(activity, "mob", "secVerify", null, 3000));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void closeSecVerifyAnswersNullAndUnknownIsNotImplemented() throws Exception {
        assertNull(call(activity, "mob", "closeSecVerify", null, 3000));
        // NOT_IMPLEMENTED comes from the notImplemented callback, so it stays distinct from a null
        // success.
        assertEquals(NOT_IMPLEMENTED, call(activity, "mob", "nosuch", null, 3000));
    }
}
