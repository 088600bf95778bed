// Stand-in for com.tencent.mmkv.MMKVRecoverStrategic of the vendor build of Tencent MMKV.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover
}
