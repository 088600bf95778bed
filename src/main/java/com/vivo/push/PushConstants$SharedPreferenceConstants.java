/*
 * Key strings for stored preference values; two begin with a package-style prefix and three are
 * plain snake_case names, so any new key must differ from all five.
 */
package com.vivo.push;

public interface PushConstants$SharedPreferenceConstants {
    public static final String KEY_LAST_NOTIFY_ID = "com.vivo.push.notify_key";
    public static final String KEY_LAST_PUSH_SUPPORT_UPLOAD_TIME = "last_push_support_version_upload_time";
    public static final String KEY_LAST_PUSH_SUPPORT_VERSION = "last_push_support_version";
    public static final String KEY_STAT_MSG_EVENT_ID = "com.vivo.push.stat_msg_event_id";
    public static final String KEY_WAVE_SO_LOAD_FAILED = "key_wave_so_load_failed";
}
