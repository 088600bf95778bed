package com.vivo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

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
    private static class Callbacks implements org.brivirel.component.c.ComponentCallback {
        @Override
        public void onJsEventCallback(int pageId, int ref, String eventName, Component component,
                Map<String, Object> params, Map<String, Object> attributes) {
        }

        @Override
        public void onJsMethodCallback(int pageId, String callbackId, Object... params) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url, String sourceH5, int pageId) {
            return false;
        }

        @Override
        public void openUrl(String url) {
        }
    }

    /** A title other than the allowed ones shows the long default title. */
    @Test
    public void unknownTitleFallsBackToTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().onCreate(app);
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
}
