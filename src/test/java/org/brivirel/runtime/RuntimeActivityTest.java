package org.brivirel.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.CompositeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RuntimeActivityTest {

    @After
    public void tearDown() {
        org.brivirel.ActivityStartHook.setInterceptor((org.brivirel.ActivityStartHook.Interceptor) null);
    }

    @Test
    public void activityStartsGoToThePlatformHookFirst() {
        final List<Intent> taken = new ArrayList<>();
        CompositeListener hookChain = new CompositeListener();
        hookChain.addListener(new org.brivirel.ActivityStartHook.Interceptor() {
            @Override
            public boolean intercept(Activity activity, Intent intent) {
                if ("take".equals(intent.getAction())) {
                    taken.add(intent);
                    return true;
                }
                return false;
            }
        });
        org.brivirel.ActivityStartHook.setInterceptor(hookChain);
        RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class).setup().get();

        Intent takenIntent = new Intent("take");
        activity.startActivity(takenIntent);
        assertEquals(1, taken.size());
        assertSame(takenIntent, taken.get(0));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        Intent ordinary = new Intent("other");
        activity.startActivity(ordinary);
        assertEquals(1, taken.size());
        assertEquals("other", Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }
}
