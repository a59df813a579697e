// Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR needs its native library, which the
// JVM here cannot load. Only the members the SDK calls, keeping values in files.
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A key-value store per id. Each store is the file {@code <rootDir>/<id>.properties} (UTF-8
 * java.util.Properties); a value is kept with its type ("S:" string, "B:" boolean), and every
 * encode rewrites the file (through a temporary file and a rename). Stores are shared per id and
 * their methods are synchronized.
 */
public class MMKV {
    private static final String STRING = "S:";
    private static final String BOOLEAN = "B:";

    private static File rootDir;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelInfo;
    private static volatile MMKVHandler handler;
    private static final Map<String, MMKV> instances = new HashMap<String, MMKV>();

    private final String mmapID;
    private final File file;
    private final Properties values = new Properties();

    /** Sets the folder holding the stores and the lowest level logged; returns the folder. */
    public static synchronized String initialize(Context context, String rootDir, MMKVLogLevel logLevel) {
        File dir = new File(rootDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            log(MMKVLogLevel.LevelError, "initialize", "cannot create " + rootDir);
        }
        MMKV.rootDir = dir;
        MMKV.logLevel = logLevel;
        return rootDir;
    }

    public static void registerHandler(MMKVHandler handler) {
        MMKV.handler = handler;
    }

    public static void unregisterHandler() {
        MMKV.handler = null;
    }

    /** The store of this id, read from its file on first use. */
    public static MMKV mmkvWithID(String mmapID) {
        synchronized (MMKV.class) {
            if (rootDir == null) {
                throw new IllegalStateException("MMKV has no root folder yet: initialize it with one");
            }
            File file = new File(rootDir, mmapID + ".properties");
            String key = file.getAbsolutePath();
            MMKV kv = instances.get(key);
            if (kv == null) {
                kv = new MMKV(mmapID, file);
                instances.put(key, kv);
            }
            return kv;
        }
    }

    private MMKV(String mmapID, File file) {
        this.mmapID = mmapID;
        this.file = file;
        if (!file.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            values.load(in);
        } catch (IOException | IllegalArgumentException e) {
            MMKVHandler h = handler;
            MMKVRecoverStrategic strategic = h != null ? h.onMMKVCRCCheckFail(mmapID) : MMKVRecoverStrategic.OnErrorDiscard;
            log(MMKVLogLevel.LevelError, "load", mmapID + " unreadable (" + e + "), " + strategic);
            if (strategic == MMKVRecoverStrategic.OnErrorDiscard) {
                values.clear();
            }
        }
    }

    public synchronized String decodeString(String key, String defaultValue) {
        String raw = values.getProperty(key);
        return raw != null && raw.startsWith(STRING) ? raw.substring(STRING.length()) : defaultValue;
    }

    /** Stores a string; null removes the key. */
    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, STRING + value);
        }
        return save();
    }

    public synchronized boolean encode(String key, boolean value) {
        values.setProperty(key, BOOLEAN + value);
        return save();
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String raw = values.getProperty(key);
        return raw != null && raw.startsWith(BOOLEAN) ? Boolean.parseBoolean(raw.substring(BOOLEAN.length())) : defValue;
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
            values.store(out, null);
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, "save", mmapID + ": " + e);
            return false;
        }
        if (!tmp.renameTo(file)) {
            log(MMKVLogLevel.LevelError, "save", mmapID + ": cannot rename " + tmp);
            return false;
        }
        return true;
    }

    private static void log(MMKVLogLevel level, String function, String message) {
        if (logLevel == MMKVLogLevel.LevelNone || level.ordinal() < logLevel.ordinal()) {
            return;
        }
        MMKVHandler h = handler;
        if (h != null && h.wantLogRedirecting()) {
            h.mmkvLog(level, "MMKV.java", 0, function, message);
        } else {
            Log.println(level == MMKVLogLevel.LevelError ? Log.ERROR : Log.INFO, "MMKV", function + ": " + message);
        }
    }
}
