/*
 * Gives every Robolectric test of the app a shared base: a server started once per JVM whose base
 * URL goes into the app.baseUrl system property, and per-test device setup. The setup installs the
 * key-store provider, registers Picasso's content provider, forgets activity delegates left by
 * earlier tests and puts AppConfig's non-final static fields back to the values the first test
 * saw. With the looper paused, nothing posted runs until waitFor idles the main looper. Tests
 * therefore act, wait on a condition, then use next and shows to reach a screen and check it.
 */
package com.wellalia.rabiulawal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.squareup.picasso.PicassoProvider;
import com.wellalia.utils.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.StandInServer;

/** Base of the app's tests: the stand-in server, the device key store, and helpers to wait and find views. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * Static, so one server serves every test class; startServer only creates it while it is still
     * null.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StandInServer.start();
        // The property is set on every class start, even when the server already runs, because
        // tests may point it elsewhere and back.
        System.setProperty("app.baseUrl", server.baseUrl());
    }

    /** AppConfig as the first test found it: each test starts like a new app process. */
    private static Map<Field, Object> freshConfig;

    @Before
    public void setUpDevice() throws Exception {
        // Runs before each test, so the key-store provider and Picasso's provider are in place for
        // every fresh application Robolectric creates.
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // a new process has no activities of earlier tests for a theme change to recreate
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is made accessible and read with a null receiver.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // The first test records the snapshot; every later test restores from it, so no test sees
        // config left by the one before.
        if (freshConfig == null) {
            freshConfig = new HashMap<>();
            for (Field field : AppConfig.class.getFields()) {
                // Final fields are skipped because they cannot be set back, and copy keeps the
                // snapshot apart from the live list, so clearing AppConfig.playQueue in a test
                // does not empty the saved one.
                if (!Modifier.isFinal(field.getModifiers())) freshConfig.put(field, copy(field.get(null)));
            }
        } else {
            // Each restore hands out a new copy, so the saved ArrayList is never the one a test
            // mutates.
            for (Map.Entry<Field, Object> entry : freshConfig.entrySet()) entry.getKey().set(null, copy(entry.getValue()));
        }
    }

    private static Object copy(Object value) {
        // Only ArrayList values get a shallow copy; every other value, mutable or not, is shared
        // as it is.
        return value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value) : value;
    }

    /** Runs the main looper and lets background work finish until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed before the first check, so a condition already true returns after
        // one idle with no sleep; waitFor(() -> true) is thus a single idle of the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The timeout is checked after the condition, so a last idle that meets it still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads time to post their results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the given one started last, created, started and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        // Class names are compared, and a wrong screen fails with the component it did start.
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        // setup runs create, start and resume, and the activity gets the started intent, so its
        // extras reach it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** True when a shown view of the tree has this text. */
    protected static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there; GONE and INVISIBLE
        // both count as hidden.
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the characters of any CharSequence, so styled text matches; only
        // an exact full match counts, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
