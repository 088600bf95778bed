/*
 * Restricts storage provider access to callers whose binder UID ModuleSpec.isAllowedUid accepts.
 */
package org.brivirel.features.adapter;

import android.content.Context;
import android.os.Binder;

import org.brivirel.runtime.ModuleSpec;

public class StorageProvider extends org.brivirel.features.storage.data.StorageProvider {

    @Override
    protected boolean isCallerAllowed(Context context) {
        return ModuleSpec.isAllowedUid(context, Binder.getCallingUid());
    }

}
