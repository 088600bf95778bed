package com.evmerel.widget.common.util;

import android.content.ComponentName;

/** One deep shortcut of a desktop widget: an id, the label shown, and the activity it opens. */
public class WidgetDeepShortcutInfo {
    public final int id;
    public final String label;
    public final ComponentName componentName;
    public final String action;

    private WidgetDeepShortcutInfo(Builder builder) {
        id = builder.id;
        label = builder.label;
        componentName = builder.componentName;
        action = builder.action;
    }

    public static class Builder {
        private final int id;
        private final String label;
        private ComponentName componentName;
        private String action;

        public Builder(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public Builder setComponentName(ComponentName componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public WidgetDeepShortcutInfo build() {
            return new WidgetDeepShortcutInfo(this);
        }
    }
}
