// Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR needs its native library, which the
// JVM here cannot load. Only the members the SDK calls, keeping values in files.
package com.tencent.mmkv;

/** Callbacks for file errors and log redirection, registered with MMKV.registerHandler. */
public interface MMKVHandler {

    /** A store file is corrupt; the answer decides whether to discard it. */
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    /** A store file has a bad length; the answer decides whether to discard it. */
    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    /** True to receive MMKV's log lines in mmkvLog. */
    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
