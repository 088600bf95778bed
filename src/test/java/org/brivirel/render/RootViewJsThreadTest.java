package org.brivirel.render;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.brivirel.render.jsruntime.JsRuntimeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The script thread a precreated launcher process preloads is the one the app's view runs on. */
@RunWith(RobolectricTestRunner.class)
public class RootViewJsThreadTest {

    @Test
    public void viewTakesThePreloadedThread() {
        Context context = RuntimeEnvironment.getApplication();
        JsRuntimeManager.getInstance().preload(context);
        assertNotNull(new RootView(context).getJsThread());
        assertNull(JsRuntimeManager.getInstance().take());
    }
}
