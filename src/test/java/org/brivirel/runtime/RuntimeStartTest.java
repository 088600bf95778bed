package org.brivirel.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start the runtime gives the platform: e(context) sets the context and runs the steps once;
 * a lazily loading runtime (the main process) stops after the all-process step.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {

    private static class Steps extends Runtime {
        final List<String> steps = new ArrayList<>();

        @Override
        protected void a(Context context) {
            steps.add("pre:" + (m() == context));
        }

        @Override
        public void a() {
            steps.add("all");
        }

        @Override
        protected void b(Context base) {
            steps.add("create");
        }

        @Override
        public void b() {
            steps.add("b");
        }

        @Override
        public void c() {
            steps.add("post");
        }
    }

    @Test
    public void startRunsOnceAndLazyLoadStopsAfterAllProcessInit() {
        Application app = RuntimeEnvironment.getApplication();

        Steps lazy = new Steps();
        lazy.b(true);
        lazy.e(app);
        lazy.e(app);
        assertEquals(Arrays.asList("pre:true", "all"), lazy.steps);
        assertSame(app, lazy.m());

        Steps full = new Steps();
        full.e(app);
        assertEquals(Arrays.asList("pre:true", "all", "create", "b", "post"), full.steps);
    }
}
