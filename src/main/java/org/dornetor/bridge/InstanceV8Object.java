/*
 * A V8 object tied to an id in InstanceRegistry. Releasing it first releases that id's handle if
 * one exists, then drops the registry entry, and only then frees the underlying V8 object.
 */
package org.dornetor.bridge;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

public class InstanceV8Object extends V8Object {
    private int instanceId;

    public InstanceV8Object(V8 runtime, int instanceId) {
        super(runtime, null);
        this.instanceId = instanceId;
    }

    @Override
    public void release() {
        InstanceRegistry.InstanceHandle action = InstanceRegistry.getInstance().getHandle(instanceId);
        if (action != null) {
            action.release();
        }
        InstanceRegistry.getInstance().remove(instanceId);
        super.release();
    }
}
