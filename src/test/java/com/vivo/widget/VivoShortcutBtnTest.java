package com.vivo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vivo.hybrid.points.bar.PointsBar;
import org.brivirel.component.Component;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VivoShortcutBtnTest {

    /** The script's callbacks as the render side would hand them on. */
    private static class Callbacks implements org.brivirel.component.c.b_2 {
        final List<Object[]> called = new ArrayList<>();

        @Override
        public void a(int pageId, int ref, String eventName, Component component,
                Map<String, Object> params, Map<String, Object> attributes) {
        }

        @Override
        public void a(int pageId, String callbackId, Object... params) {
            called.add(new Object[] {callbackId, params});
        }

        @Override
        public boolean a(String url, String sourceH5, int pageId) {
            return false;
        }

        @Override
        public void c(String url) {
        }
    }

    /** A title other than the allowed ones shows the long default title. */
    @Test
    public void unknownTitleFallsBackToTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().e(app);
        HapEngine engine = HapEngine.getInstance("com.example.shortcut");
        VivoShortcutBtn button = new VivoShortcutBtn(engine, app, null, 1, new Callbacks(),
                new HashMap<>());
        TextView view = (TextView) button.createView();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("value", "Buy now");
        button.bindAttrs(attrs);
        assertEquals(app.getString(R.string.vivoshortcut_add_shortcut_long),
                view.getText().toString());
        attrs.put("value", app.getString(R.string.vivoshortcut_add_shortcut_gift));
        button.bindAttrs(attrs);
        assertEquals(app.getString(R.string.vivoshortcut_add_shortcut_gift),
                view.getText().toString());
    }

    /** show outside a running app's page answers the fail callback with 1001. */
    @Test
    @SuppressWarnings("unchecked")
    public void pointsBarShowWithoutAppFails() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().e(app);
        Callbacks callbacks = new Callbacks();
        PointsBar bar = new PointsBar(HapEngine.getInstance("com.example.points"), app, null, 2,
                callbacks, new HashMap<>());
        bar.createView();
        Map<String, Object> args = new HashMap<>();
        args.put("fail", "cb1");
        bar.invokeMethod("show", args);
        assertEquals(1, callbacks.called.size());
        assertEquals("cb1", callbacks.called.get(0)[0]);
        Map<String, Object> result =
                (Map<String, Object>) ((Object[]) callbacks.called.get(0)[1])[0];
        assertEquals(1001, result.get("code"));
    }
}
