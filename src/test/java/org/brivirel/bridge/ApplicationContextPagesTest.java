package org.brivirel.bridge;

import static org.junit.Assert.assertEquals;

import org.brivirel.render.IPage;
import org.brivirel.render.AppPage;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextPagesTest {

    private static IPage page(final String path) {
        return new IPage() {
            @Override
            public int getPageId() {
                return path.length();
            }

            @Override
            public String getPath() {
                return path;
            }
        };
    }

    @Test
    public void pagesTheNavigatorReportsReachTheEngineListeners() {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        ApplicationContext.PageListener listener = new ApplicationContext.PageListener() {
            @Override
            public void onPageShown(AppPage page) {
                events.add("shown " + page.getPath());
            }

            @Override
            public void onPageHidden(AppPage page) {
                events.add("hidden " + page.getPath());
            }

            @Override
            public void onPageClosed(AppPage page) {
                events.add("closed " + page.getPath());
            }
        };
        HapEngine.getInstance("org.example.pages").getApplicationContext().addPageListener(listener);

        // The web app's navigator holds its own context of the app and reports through it.
        ApplicationContext2 navigatorContext =
                new ApplicationContext2(RuntimeEnvironment.getApplication(), "org.example.pages");
        IPage home = page("home");
        IPage detail = page("detail");
        navigatorContext.getApplicationContext().onPageShown(home);
        navigatorContext.getApplicationContext().onPageShown(detail);
        navigatorContext.getApplicationContext().onPageClosed(detail);

        assertEquals(4, events.size());
        assertEquals("shown home", events.get(0));
        assertEquals("hidden home", events.get(1));
        assertEquals("shown detail", events.get(2));
        assertEquals("closed detail", events.get(3));

        HapEngine.getInstance("org.example.pages").getApplicationContext().removePageListener(listener);
        navigatorContext.getApplicationContext().onPageShown(home);
        assertEquals(4, events.size());
    }
}
