/*
 * Acts as MMKV's handler, choosing recovery for damaged storage files and sending MMKV's internal
 * log lines to LogUtils under the GameMMKV tag.
 */
package com.vivo.hybrid.game.utils;

import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;
import com.vivo.logging.LogUtils;

public class MmkvLogger implements MMKVHandler {

    public MmkvLogger() {
    }

    @Override
    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
        // OnErrorRecover asks MMKV to keep what it can read from a file that fails its CRC check;
        // length errors below get the same choice.
        return MMKVRecoverStrategic.OnErrorRecover;
    }

    @Override
    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
        return MMKVRecoverStrategic.OnErrorRecover;
    }

    @Override
    public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
        String tag = "GameMMKV";
        String msg = "<" + file + ":" + line + "::" + function + "> " + message;
        switch (level) {
            case LevelDebug:
                LogUtils.logInfo(tag, msg);
                break;
            case LevelInfo:
                LogUtils.logWarning(tag, msg);
                break;
            case LevelWarning:
                LogUtils.logDebug(tag, msg);
                break;
            case LevelError:
                LogUtils.logWtf(tag, msg);
                break;
            case LevelNone:
                LogUtils.logWtf(tag, msg);
                break;
        }
    }

    @Override
    public boolean wantLogRedirecting() {
        // Returning true makes MMKV route its logs to mmkvLog.
        return true;
    }
}
