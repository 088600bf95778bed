package com.vivo.hybrid.game.runtime.platform.utils;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game process's crash handler, installed over an earlier one, hands each crash on to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashGoesOnToTheEarlierHandler() {
        final Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        CrashHandler handler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);

        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, seen[0]);
    }
}
