package org.brivirel.vcard.render.jsruntime.serialize;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

/**
 * A value of SerializedParams that becomes a V8 object only in the runtime it is handed to.
 */
public interface V8ObjectProvider {

    V8Object createV8Object(V8 v8);
}
