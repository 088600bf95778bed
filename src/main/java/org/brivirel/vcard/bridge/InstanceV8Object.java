package org.brivirel.vcard.bridge;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

/**
 * The V8 object standing for a native instance in a card's script; it carries the instance's id.
 */
public class InstanceV8Object extends V8Object {

    public InstanceV8Object(V8 v8, int instanceId) {
        super(v8);
        add("instId", instanceId);
    }
}
