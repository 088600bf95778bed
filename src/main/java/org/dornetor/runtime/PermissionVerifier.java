/*
 * Judges whether the given uid passes verification; true means accepted.
 */
package org.dornetor.runtime;

import android.content.Context;

public interface PermissionVerifier {
    boolean verify(Context context, int uid);
}
