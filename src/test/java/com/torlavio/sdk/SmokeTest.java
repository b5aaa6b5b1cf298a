package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("Torlavio Game", c.getString(c.getResources().getIdentifier("app_name", "string", "com.torlavio.sdk")));
    }
}
