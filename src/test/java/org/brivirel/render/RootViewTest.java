package org.brivirel.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootViewTest {

    @Test
    public void goingBackTellsPageRemoveListenersTheLeavingPage() {
        RootView rootView = new RootView(RuntimeEnvironment.getApplication());
        final List<Integer> removed = new ArrayList<>();
        rootView.addPageRemoveActionListener(new RootView.h() {
            @Override
            public void a() {
            }

            @Override
            public boolean a(int pageId) {
                removed.add(pageId);
                return true;
            }
        });
        rootView.getPageManager().push(new Page(1, "main", "/"));
        rootView.getPageManager().push(new Page(2, "detail", "/detail"));

        assertTrue(rootView.goBack());
        assertFalse(rootView.goBack());
        assertEquals(1, removed.size());
        assertEquals(2, (int) removed.get(0));
    }
}
