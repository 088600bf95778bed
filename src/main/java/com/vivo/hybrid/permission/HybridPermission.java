/*
 * Catalogue of permission strings, both Android framework ones and hap.* ones, each tied to an
 * icon, a name string, a description string and a button type that are used to build permission
 * prompts. A description id of 0 marks an entry without a description. getPermissinInfo maps a raw
 * permission string back to its entry.
 */
package com.vivo.hybrid.permission;

import android.text.TextUtils;

import com.vivo.hybrid.platform.adapter.R;

/**
 * Constructor arguments go in the order permission string, icon, name, description, button type.
 * The last is 1 (BUTTON_TYPE_ALLOW_FOR_USE) or 2 (BUTTON_TYPE_ALLOW).
 */
public enum HybridPermission {
    // 相机
    CAMERA("android.permission.CAMERA", R.drawable.per_camera, R.string.per_name_camera,
            R.string.per_desc_camera, 1),
    // 位置
    ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION",
            R.drawable.per_location, R.string.per_name_fine_loc, R.string.per_desc_loc, 1),
    ACCESS_COARSE_LOCATION("android.permission.ACCESS_COARSE_LOCATION",
            R.drawable.per_location, R.string.per_name_coarse_loc, R.string.per_desc_loc, 1),
    // 短信
    SEND_SMS("android.permission.SEND_SMS",
            R.drawable.per_sms, R.string.per_name_send_sms, R.string.per_desc_send_sms, 2),
    /**
     * READ_SMS and RECEIVE_SMS reuse SEND_SMS's icon, name and description resources, so all three
     * show the same text.
     */
    READ_SMS("android.permission.READ_SMS",
            R.drawable.per_sms, R.string.per_name_send_sms, R.string.per_desc_send_sms, 2),
    RECEIVE_SMS("android.permission.RECEIVE_SMS",
            R.drawable.per_sms, R.string.per_name_send_sms, R.string.per_desc_send_sms, 2),
    // 麦克风
    RECORD_AUDIO("android.permission.RECORD_AUDIO",
            R.drawable.per_audio, R.string.per_name_record_audio, R.string.per_desc_record_audio, 1),
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE",
            R.drawable.per_phone_state, R.string.per_name_read_phone_state, R.string.per_desc_read_phone_state, 2),
    // 日历
    WRITE_CALENDAR("android.permission.WRITE_CALENDAR",
            R.drawable.per_calendar, R.string.per_name_calendar, R.string.per_desc_calendar, 2),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE",
            R.drawable.per_storage, R.string.per_name_read_sto, R.string.per_desc_read_sto, 2),
    /**
     * Uses the write-storage name with the read-storage description.
     */
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE",
            R.drawable.per_storage, R.string.per_name_write_sto, R.string.per_desc_read_sto, 2),
    // 蓝牙
    BLUETOOTH("android.permission.BLUETOOTH",
            R.drawable.per_bluetooth, R.string.per_name_blue, R.string.per_desc_blue, 1),
    BLUETOOTH_SCAN("android.permission.BLUETOOTH_SCAN",
            R.drawable.per_bluetooth, R.string.per_name_blue_scan, R.string.per_desc_blue, 1),
    BLUETOOTH_CONNECT("android.permission.BLUETOOTH_CONNECT",
            R.drawable.per_bluetooth, R.string.per_name_blue_connect, R.string.per_desc_blue, 1),
    BLUETOOTH_ADMIN("android.permission.BLUETOOTH_ADMIN",
            R.drawable.per_bluetooth, R.string.per_name_blue_admin, R.string.per_desc_blue, 1),
    BLUETOOTH_ADVERTISE("android.permission.BLUETOOTH_ADVERTISE",
            R.drawable.per_bluetooth, R.string.per_name_blue_adver, R.string.per_desc_blue, 1),
    // 读取联系人
    READ_CONTACTS("android.permission.READ_CONTACTS",
            R.drawable.per_contacts, R.string.per_name_contacts, R.string.per_desc_contacts, 2),
    // nfc 权限
    NFC("android.permission.NFC",
            R.drawable.per_nfc, R.string.per_name_nfc, 0, 1),

    /**
     * Shares the contacts icon and description with READ_CONTACTS.
     */
    GET_ACCOUNTS("android.permission.GET_ACCOUNTS",
            R.drawable.per_contacts, R.string.per_name_accounts, R.string.per_desc_contacts, 2),

    /**
     * A description id of 0 makes PermissionDialogs.getDescriptionText return an empty string, as
     * it does for NFC, RINGTONE and both clipboard entries.
     */
    SET_ALARM("com.android.alarm.permission.SET_ALARM",
            R.drawable.per_alarm, R.string.per_name_alarm, 0, 2),

    ACTIVITY_RECOGNITION("android.permission.ACTIVITY_RECOGNITION",
            R.drawable.per_recognition, R.string.per_name_recognition, R.string.per_desc_recognition, 2),

    /**
     * The hap.* entries from here down are matched by plain string equality, like the framework
     * ones.
     */
    RINGTONE("hap.permission.RINGTONE",
            R.drawable.per_ringtone, R.string.per_name_ringtone, 0, 2),

    STEP_COUNTER("hap.permission.STEP_COUNTER",
            R.drawable.per_step, R.string.per_name_jovi, R.string.per_desc_jovi, 2),

    ACCESS_CLIPBOARD("hap.permission.ACCESS_CLIPBOARD",
            R.drawable.per_clipboard, R.string.per_name_read_clip, 0, 1),

    WRITE_CLIPBOARD("hap.permission.WRITE_CLIPBOARD",
            R.drawable.per_clipboard, R.string.per_name_write_clip, 0, 1);

    // 允许使用按钮类型
    public static final int BUTTON_TYPE_ALLOW_FOR_USE = 1;
    /**
     * Values compared against mButtonType. PermissionDialogs.getAcceptText swaps in the
     * notification_allow label for 2.
     */
    public static final int BUTTON_TYPE_ALLOW = 2;
    public static final int NO_TITLE = 0;
    /**
     * Set only by the constructor. mName, mIcon and mDesc hold Android resource ids, and mPer is
     * the key that getPermissinInfo matches on.
     */
    public String mPer;
    public int mName;
    public int mIcon;
    public int mDesc;
    public int mButtonType;

    HybridPermission(String permission, int icon, int name, int desc, int button) {
        this.mPer = permission;
        this.mName = name;
        this.mIcon = icon;
        this.mDesc = desc;
        this.mButtonType = button;
    }

    /**
     * Linear scan over values() using exact, case-sensitive equals. Null, empty or unknown strings
     * yield null. Example: "hap.permission.RINGTONE" returns RINGTONE, while
     * "android.permission.camera" returns null because of its case.
     */
    public static HybridPermission getPermissinInfo(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        for (HybridPermission per : values()) {
            if (per.mPer.equals(permission)) {
                return per;
            }
        }

        return null;
    }

}
