package org.brivirel.bridge.c;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import org.brivirel.bridge.RunningApp;

/**
 * The runtime permission provider of the platform: keeps what apps asked and were granted, and
 * shows the permission dialogs and notices.
 */
public interface AppPermissionProvider {
    /** Records permissions of pkg as refused, not to be asked again. */
    void rejectPermissions(String pkg, String[] permissions, boolean hasGranted);

    /** Clears the cache of asked permissions. */
    void clearRequestedPermissions();

    /** The mode of each permission of pkg: 0 accepted, 1 to be asked, 2 refused for good. */
    int[] getPermissionModes(String pkg, String[] permissions);

    /** Tells the user that permission is forbidden for the app shown in activity. */
    void onPermissionForbidden(Activity activity, String permission);

    /** permissions of request were granted. */
    void onPermissionsGranted(RunningApp request, String[] permissions);

    /** permissions of request were denied. */
    void onPermissionsDenied(RunningApp request, String[] permissions);

    /** Records permissions of pkg as accepted. */
    void grantPermissions(String pkg, String[] permissions);

    /** Sets the package and permission the next dialog is for. */
    int setDialogInfo(String pkg, String permission);

    /** The dialog asking for permission under its displayName. */
    Dialog createPermissionDialog(Activity activity, String permission, String displayName, String participle,
             DialogInterface.OnClickListener listener, boolean isAllow);

    /** Whether dialog was attached to a notice already shown for packageName. */
    boolean attachToShownNotice(Activity activity, String packageName, Dialog dialog);

    /** The grant results of permissions of pkg asked again. */
    int[] askAgain(String pkg, String[] permissions);
}
