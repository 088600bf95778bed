// Stand-in for com.tencent.mmkv.MMKVHandler of the vendor build of Tencent MMKV, with the
// library's names: onMMKVCRCCheckFail, onMMKVFileLengthError, wantLogRedirecting, mmkvLog.
package com.tencent.mmkv;

public interface MMKVHandler {

    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
