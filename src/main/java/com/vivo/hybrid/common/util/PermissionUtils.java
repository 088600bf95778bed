/*
 * Turns Android and hap permission names into permission groups and user-facing labels, checking
 * fixed tables first and falling back to PackageManager. Three static tables are filled once in
 * the static initializer and only read afterwards: permission-to-group pairs, group names keyed by
 * their label string resource, and single permissions keyed by their label resource.
 * getPermissionLabel tries the name as a group first and then as a single permission.
 * getPermissionName and getPermissionGroupOrSelf fall back to the input string when nothing is
 * found, so callers get a usable name or bucket.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import androidx.collection.SimpleArrayMap;
import androidx.collection.SparseArrayCompat;

import com.vivo.hybrid.common.R;
import com.vivo.hybrid.log.Logger;

public class PermissionUtils {
    /**
     * Fixed permission-to-group pairs, consulted before PackageManager, so these permissions get
     * the listed group whatever the system reports.
     */
    private static final SimpleArrayMap<String, String> permissionToGroup = new SimpleArrayMap<>();
    /**
     * Keyed by string resource id with the group name as the value, so finding an entry by group
     * name is a linear scan over the values, not a key lookup.
     */
    private static final SparseArrayCompat<String> groupNameResources = new SparseArrayCompat<>();
    /**
     * Same layout as groupNameResources, for permissions shown under their own label rather than a
     * group label, including the hap.permission names.
     */
    private static final SparseArrayCompat<String> permissionNameResources = new SparseArrayCompat<>();

    static {
        permissionToGroup.put("android.permission.ACCESS_FINE_LOCATION", "android.permission-group.LOCATION");
        permissionToGroup.put("android.permission.ACCESS_COARSE_LOCATION", "android.permission-group.LOCATION");
        permissionToGroup.put("android.permission.READ_CONTACTS", "android.permission-group.CONTACTS");
        permissionToGroup.put("android.permission.WRITE_CONTACTS", "android.permission-group.CONTACTS");
        permissionToGroup.put("android.permission.GET_ACCOUNTS", "android.permission-group.CONTACTS");
        permissionToGroup.put("android.permission.READ_CALL_LOG", "android.permission-group.CALL_LOG");
        permissionToGroup.put("android.permission.WRITE_CALL_LOG", "android.permission-group.CALL_LOG");
        permissionToGroup.put("android.permission.PROCESS_OUTGOING_CALLS", "android.permission-group.CALL_LOG");
        permissionToGroup.put("android.permission.READ_CALENDAR", "android.permission-group.CALENDAR");
        permissionToGroup.put("android.permission.WRITE_CALENDAR", "android.permission-group.CALENDAR");
        permissionToGroup.put("android.permission.CALL_PHONE", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.READ_PHONE_STATE", "android.permission-group.PHONE");
        permissionToGroup.put("com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.USE_SIP", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.ANSWER_PHONE_CALLS", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.READ_PHONE_NUMBERS", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.ACCEPT_HANDOVER", "android.permission-group.PHONE");
        permissionToGroup.put("android.permission.READ_SMS", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.RECEIVE_SMS", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.RECEIVE_MMS", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.RECEIVE_WAP_PUSH", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.SEND_SMS", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.READ_CELL_BROADCASTS", "android.permission-group.SMS");
        permissionToGroup.put("android.permission.CAMERA", "android.permission-group.CAMERA");
        permissionToGroup.put("android.permission.BACKGROUND_CAMERA", "android.permission-group.CAMERA");
        permissionToGroup.put("android.permission.RECORD_AUDIO", "android.permission-group.MICROPHONE");
        permissionToGroup.put("android.permission.RECORD_BACKGROUND_AUDIO", "android.permission-group.MICROPHONE");
        permissionToGroup.put("android.permission.BODY_SENSORS", "android.permission-group.SENSORS");
        permissionToGroup.put("android.permission.BODY_SENSORS_BACKGROUND", "android.permission-group.SENSORS");
        permissionToGroup.put("android.permission.READ_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        permissionToGroup.put("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission-group.STORAGE");
        permissionToGroup.put("android.permission.ACCESS_MEDIA_LOCATION", "android.permission-group.STORAGE");
        permissionToGroup.put("android.permission.ACTIVITY_RECOGNITION", "android.permission-group.ACTIVITY_RECOGNITION");
        permissionToGroup.put("android.permission.BLUETOOTH_SCAN", "android.permission-group.NEARBY_DEVICES");
        permissionToGroup.put("android.permission.BLUETOOTH_CONNECT", "android.permission-group.NEARBY_DEVICES");
        permissionToGroup.put("android.permission.UWB_RANGING", "android.permission-group.NEARBY_DEVICES");
        permissionToGroup.put("android.permission.BLUETOOTH_ADVERTISE", "android.permission-group.NEARBY_DEVICES");
        permissionToGroup.put("android.permission.NEARBY_WIFI_DEVICES", "android.permission-group.NEARBY_DEVICES");

        groupNameResources.put(R.string.perm_name_location, "android.permission-group.LOCATION");
        groupNameResources.put(R.string.perm_name_contacts, "android.permission-group.CONTACTS");
        groupNameResources.put(R.string.perm_name_call_log, "android.permission-group.CALL_LOG");
        groupNameResources.put(R.string.perm_name_calendar, "android.permission-group.CALENDAR");
        groupNameResources.put(R.string.perm_name_phone, "android.permission-group.PHONE");
        groupNameResources.put(R.string.perm_name_sms, "android.permission-group.SMS");
        groupNameResources.put(R.string.perm_name_camera, "android.permission-group.CAMERA");
        groupNameResources.put(R.string.perm_name_microphone, "android.permission-group.MICROPHONE");
        groupNameResources.put(R.string.perm_name_sensors, "android.permission-group.SENSORS");
        groupNameResources.put(R.string.perm_name_storage, "android.permission-group.STORAGE");
        groupNameResources.put(R.string.perm_name_activity_recognition, "android.permission-group.ACTIVITY_RECOGNITION");
        groupNameResources.put(R.string.perm_name_nearby_devices, "android.permission-group.NEARBY_DEVICES");
        permissionNameResources.put(R.string.per_name_nfc, "android.permission.NFC");
        permissionNameResources.put(R.string.per_name_set_alarm, "com.android.alarm.permission.SET_ALARM");
        permissionNameResources.put(R.string.hap_perm_name_ringtone, "hap.permission.RINGTONE");
        permissionNameResources.put(R.string.hap_perm_name_step_counter, "hap.permission.STEP_COUNTER");
        permissionNameResources.put(R.string.hap_perm_name_access_clipboard, "hap.permission.ACCESS_CLIPBOARD");
        permissionNameResources.put(R.string.hap_perm_name_write_clipboard, "hap.permission.WRITE_CLIPBOARD");
    }

    private PermissionUtils() {
    }

    /**
     * For example, android.permission-group.CAMERA matches perm_name_camera in the group table.
     * hap.permission.RINGTONE misses the group table, gets null from loadGroupLabel when
     * PackageManager has no such group, and is then found as hap_perm_name_ringtone.
     */
    public static String getPermissionLabel(Context context, String permission) {
        String label = getGroupLabel(context, permission);
        if (label != null) {
            return label;
        }
        return getPermissionNameLabel(context, permission);
    }

    /**
     * The name a permission is recorded under: its display label, or the permission itself when
     * it has none.
     */
    public static String getPermissionName(Context context, String permission) {
        String label = getPermissionLabel(context, permission);
        return label != null ? label : permission;
    }

    public static String getPermissionNameLabel(Context context, String permission) {
        // Scans from the last entry down; the loop ends with index at the match or at -1, and -1
        // sends the name to PackageManager.
        int index = permissionNameResources.size() - 1;
        while (index >= 0) {
            if (permissionNameResources.valueAt(index).equals(permission)) {
                break;
            }
            index--;
        }
        // Can return null when neither the table nor PackageManager knows the permission.
        return index >= 0 ? context.getString(permissionNameResources.keyAt(index)) : loadPermissionLabel(context, permission);
    }

    private static String loadPermissionLabel(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo permInfo = pm.getPermissionInfo(permission, 0);
            return permInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown permission is logged at info level and reported as null, so callers can
            // fall back to something else.
            Logger.i("PermissionUtils", "", e);
            return null;
        }
    }

    public static String getGroupLabel(Context context, String permission) {
        // Same reverse scan as getPermissionNameLabel, but it matches only group names, so a plain
        // permission such as android.permission.CAMERA misses here and goes on to loadGroupLabel.
        int index = groupNameResources.size() - 1;
        while (index >= 0) {
            if (groupNameResources.valueAt(index).equals(permission)) {
                break;
            }
            index--;
        }
        return index >= 0 ? context.getString(groupNameResources.keyAt(index)) : loadGroupLabel(context, permission);
    }

    private static String loadGroupLabel(Context context, String group) {
        PackageManager pm = context.getPackageManager();
        try {
            // When the name is not a known group, the NameNotFoundException path returns null,
            // which getPermissionLabel takes as the cue to try permission labels.
            PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(group, 0);
            return groupInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("PermissionUtils", "", e);
            return null;
        }
    }

    public static String getPermissionGroup(Context context, String permission) {
        // For example, android.permission.READ_SMS maps to android.permission-group.SMS here
        // without touching PackageManager, while a name absent from the table, such as
        // android.permission.NFC, goes to loadPermissionGroup.
        String group = permissionToGroup.get(permission);
        if (group != null) {
            return group;
        }
        return loadPermissionGroup(context, permission);
    }

    private static String loadPermissionGroup(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        String group = null;
        try {
            PermissionInfo permInfo = pm.getPermissionInfo(permission, 0);
            // A missing group, the UNDEFINED placeholder group and an unknown permission all leave
            // group null, so callers treat the permission as ungrouped.
            if (permInfo.group != null) {
                if (!"android.permission-group.UNDEFINED".equals(permInfo.group)) {
                    group = permInfo.group;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("PermissionUtils", "", e);
        }
        return group;
    }

    /**
     * Lets callers bucket permissions by group while each ungrouped permission stays in its own
     * bucket: android.permission.CAMERA gives android.permission-group.CAMERA, and a name with no
     * group comes back unchanged.
     */
    public static String getPermissionGroupOrSelf(Context context, String permission) {
        String group = getPermissionGroup(context, permission);
        if (group != null) {
            return group;
        }
        return permission;
    }
}
