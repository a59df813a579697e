// Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR needs its native library, which the
// JVM here cannot load. Only the members the SDK calls, keeping values in files.
package com.tencent.mmkv;

/** Log levels, lowest first; LevelNone logs nothing. */
public enum MMKVLogLevel {
    LevelInfo,
    LevelError,
    LevelNone
}
