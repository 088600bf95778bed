// Stand-in for com.tencent.mmkv.MMKVLogLevel of the vendor build of Tencent MMKV.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
