// Stand-in for com.tencent.mmkv.MMKVHandler of the vendor (obfuscated) build of Tencent MMKV:
// a(String) = onMMKVCRCCheckFail, b(String) = onMMKVFileLengthError, a() = wantLogRedirecting.
package com.tencent.mmkv;

public interface MMKVHandler {

    MMKVRecoverStrategic a(String mmapID);

    MMKVRecoverStrategic b(String mmapID);

    boolean a();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
