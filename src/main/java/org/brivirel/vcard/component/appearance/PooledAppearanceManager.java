/*
 * Adds pooling to appearance tracking. Watchers of recycled components move to an idle set, and
 * register hands them to new components instead of allocating new ones. recycle walks a
 * container's whole subtree.
 */
package org.brivirel.vcard.component.appearance;

import java.util.HashSet;
import java.util.List;

import org.brivirel.vcard.component.Component;
import org.brivirel.vcard.component.Container;

public class PooledAppearanceManager extends AppearanceManager {

    private HashSet<AppearWatcher> idleWatchers = new HashSet<>();

    @Override
    public void register(Component component) {
        if (watchers.containsKey(component)) {
            return;
        }
        if (!idleWatchers.isEmpty()) {
            AppearWatcher watcher = idleWatchers.iterator().next();
            // Clearing appeared first makes the reused watcher start hidden, so its new component
            // gets a fresh appear event.
            watcher.reset();
            watcher.setComponent(component);
            watchers.put(component, watcher);
            idleWatchers.remove(watcher);
        } else {
            watchers.put(component, new AppearWatcher(component));
        }
    }

    public void recycle(Component component) {
        if (watchers.containsKey(component)) {
            AppearWatcher watcher = watchers.remove(component);
            idleWatchers.add(watcher);
        }
        // Children are recycled even when the container itself was not registered.
        if (component instanceof Container) {
            List<? extends Component> children = ((Container) component).getChildren();
            for (Component child : children) {
                recycle(child);
            }
        }
    }
}
