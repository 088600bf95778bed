package org.brivirel.component;

import android.util.Log;

/**
 * Component layer warm-up: preload() loads the classes every page's view tree is built on, ahead of the
 * first page; a failure is only logged.
 */
public class ComponentPreloader {
    private static final String TAG = "ComponentPreload";
    private static final String[] CLASSES = {
            "org.brivirel.component.Component",
            "org.brivirel.component.Container",
            "org.brivirel.component.constants.Attributes",
            "org.brivirel.component.view.ComponentHost"
    };

    public static void preload() {
        for (String name : CLASSES) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                Log.w(TAG, "preload class fail: " + name, e);
            }
        }
    }
}
