/*
 * Keeps one watcher per registered component and refreshes their appear state on request, either
 * for every entry or for a single component. Only watchers whose canWatch() holds are refreshed,
 * and register ignores a component that is already present.
 */
package org.brivirel.vcard.component.appearance;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.component.Component;

public class AppearanceManager {

    // 用于收集快应用中出现过的，需要监听它们显示状态的组件
    protected HashMap<Component, AppearWatcher> watchers = new HashMap<>();

    public void refreshAll() {
        for (Map.Entry<Component, AppearWatcher> entry : watchers.entrySet()) {
            AppearWatcher watcher = entry.getValue();
            if (!watcher.canWatch()) {
                continue;
            }
            watcher.refresh();
        }
    }

    public void refresh(final Component component) {
        if (component == null) {
            return;
        }
        AppearWatcher watcher = watchers.get(component);
        if (watcher != null && watcher.canWatch()) {
            watcher.refresh();
        }
    }

    public void register(final Component component) {
        // 通过“组件-监听器”的映射关系维护组件上的appear事件监听关系
        if (watchers.containsKey(component)) {
            return;
        }
        watchers.put(component, new AppearWatcher(component));
    }

    public void unregister(final Component component) {
        AppearWatcher watcher = watchers.get(component);
        // The entry is removed only once canWatch() is false; while the watcher can still watch,
        // the call leaves it in place.
        if (watcher == null || watcher.canWatch()) {
            return;
        }
        watchers.remove(component);
    }
}
