package com.wellalia.rabiulawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellalia.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: Splash asks app_details, stores the settings and routes on. */
public class StartTest extends AppTest {

    @Test
    public void firstOpenStoresSettingsAndLandsOnLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, server.api("app_details").size());
        assertEquals("com.wellalia.rabiulawal", AppConfig.apiKey);
    }
}
