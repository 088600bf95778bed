/*
 * Callback that receives a V8RuntimeException from the JavaScript runtime.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import com.eclipsesource.v8.V8RuntimeException;

public interface V8ErrorListener {
    void onError(V8RuntimeException exception);
}
