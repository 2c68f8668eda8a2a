/*
 * Checks the app-wide wiring under Robolectric: App as the manifest's Application and its
 * screen-size fields, MainActivity's channels and saved push token, lifecycle events on EventBus,
 * and the Glide module. The only shared state is the events list. The three @Subscribe handlers
 * fill it, and only while this instance is registered on the default bus.
 */
package com.torrirel.simpleplay;

import static com.torrirel.simpleplay.DartRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.Glide;
import com.huawei.hms.aaid.HmsInstanceId;
import com.torrirel.simpleplay.app.App;
import com.torrirel.simpleplay.app.GlideApp;
import com.torrirel.simpleplay.app.MyAppGlideModule;
import com.torrirel.simpleplay.event.MainActivityOnPause;
import com.torrirel.simpleplay.event.MainActivityOnStart;
import com.torrirel.simpleplay.event.MainActivityOnStop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final List<Class<?>> events = new ArrayList<>();

    /**
     * With the "land" qualifier the display is wider than tall, so finding SCREEN_WIDTH equal to
     * heightPixels shows that App takes the shorter side as its width.
     */
    @Test
    @Config(qualifiers = "land")
    public void appIsTheManifestsApplicationAndKeepsTheShorterSideAsWidth() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.Companion.getInstance());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, App.SCREEN_WIDTH);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, App.SCREEN_HEIGHT);
        assertTrue(App.SCREEN_WIDTH < App.SCREEN_HEIGHT);
    }

    @Test
    public void mainActivityRegistersTheChannelsAndSavesThePushToken() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One call a channel: the phone's language, the mob channel's readiness (no carrier here).
        assertEquals("en", call(activity, "phone", "getSystemLanguage", null, 3000));
        assertEquals(false, call(activity, "mob", "secVerifyReady", null, 3000));
        // Before initOss there is no OSS client, so an upload answers "".
        assertEquals("", call(activity, "ali", "uploadFile", Map.of("objectName", "a.txt", "uploadFilePath", "a.txt"), 3000));

        // The token may arrive after setup() returns, so the test polls up to 250 times at 20 ms
        // (about 5 s) for the HWSToken key.
        SharedPreferences prefs = activity.getSharedPreferences("com.torrirel.simpleplay", Context.MODE_PRIVATE);
        for (int i = 0; i < 250 && !prefs.contains("HWSToken"); i++) {
            Thread.sleep(20);
        }
        // The expected token is fetched again for the same app id and scope, which relies on
        // HmsInstanceId answering the same token until it is deleted.
        assertEquals(HmsInstanceId.getInstance(activity).getToken("10000001", "HCM"), prefs.getString("HWSToken", null));
    }

    @Test
    public void lifecycleEventsArePostedOnEventBus() {
        // Registering before the build is what lets the start event be caught. Unregistering in
        // finally keeps a failed build from leaving this subscriber on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // setup() runs create, start and resume, but only the three subscribed event types are
        // recorded, so the list keeps exactly the posting order start, pause, stop.
        assertEquals(List.of(MainActivityOnStart.class, MainActivityOnPause.class, MainActivityOnStop.class), events);
    }

    @Subscribe
    public void onEvent(MainActivityOnStart event) {
        events.add(event.getClass());
    }

    @Subscribe
    public void onEvent(MainActivityOnPause event) {
        events.add(event.getClass());
    }

    @Subscribe
    public void onEvent(MainActivityOnStop event) {
        events.add(event.getClass());
    }

    @Test
    public void glideUsesTheModuleGeneratedForMyAppGlideModule() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(Glide.get(app), GlideApp.get(app));
        // getAnnotationGeneratedGlideModules is reached by reflection. Its appGlideModule field
        // shows that the generated module wraps MyAppGlideModule.
        Object generated = ReflectionHelpers.callStaticMethod(Glide.class, "getAnnotationGeneratedGlideModules",
                ClassParameter.from(Context.class, app));
        assertTrue(ReflectionHelpers.getField(generated, "appGlideModule") instanceof MyAppGlideModule);
    }
}
