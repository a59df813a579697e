// Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR needs its native library, which the
// JVM here cannot load. Only the members the SDK calls, keeping values in files.
package com.tencent.mmkv;

/** What to do with a store file that cannot be read. */
public enum MMKVRecoverStrategic {
    /** Drop the unreadable contents and start the store empty. */
    OnErrorDiscard
}
