// Stand-in for com.tencent.mmkv.MMKV, the vendor build of Tencent MMKV: the real AAR lacks the
// vendor helpers the code also calls and needs native code. This one keeps each store in
// memory and writes it to a file named after its ID under the root directory (files/mmkv of the
// app unless initialize() names another). The callers use the library's names (encode, decodeString ...).
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    private static final String TAG = "MMKV";

    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String DEFAULT_MMAP_ID = "mmkv.default";

    private static String rootDir;
    private static MMKVHandler gCallbackHandler;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final String mmapID;
    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    private MMKV(String mmapID, File file) {
        this.mmapID = mmapID;
        this.file = file;
        load();
    }

    public static String initialize(Context context) {
        return initialize(context.getFilesDir().getAbsolutePath() + "/mmkv");
    }

    public static String initialize(Context context, MMKVLogLevel logLevel) {
        return initialize(context);
    }

    public static synchronized String initialize(String root) {
        rootDir = root;
        new File(root).mkdirs();
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler handler) {
        gCallbackHandler = handler;
    }

    public static void unregisterHandler() {
        gCallbackHandler = null;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_MMAP_ID, SINGLE_PROCESS_MODE, null, null);
    }

    public static MMKV defaultMMKV(int mode, String cryptKey) {
        return mmkvWithID(DEFAULT_MMAP_ID, mode, cryptKey, null);
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE, null, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        return mmkvWithID(mmapID, mode, cryptKey, null);
    }

    public static MMKV mmkvWithID(String mmapID, String rootPath) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE, null, rootPath);
    }

    /**
     * As the real one, the store needs a root directory: initialize() gives it; without one the
     * application's files/mmkv is taken, and without an application this throws.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        String dir = rootPath;
        if (dir == null) {
            if (rootDir == null) {
                Application app = ActivityThread.currentApplication();
                if (app == null) {
                    throw new IllegalStateException("You should Call MMKV.initialize() first.");
                }
                initialize(app);
            }
            dir = rootDir;
        }
        File f = new File(dir, mmapID);
        String path = f.getAbsolutePath();
        MMKV kv = sInstances.get(path);
        if (kv == null) {
            kv = new MMKV(mmapID, f);
            sInstances.put(path, kv);
        }
        return kv;
    }

    public String mmapID() {
        return mmapID;
    }

    // ---- write ----

    private boolean set(String key, Object value) {
        if (key == null) {
            return false;
        }
        synchronized (values) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            return save();
        }
    }

    public boolean encode(String key, boolean value) {
        return set(key, value);
    }

    public boolean encode(String key, int value) {
        return set(key, value);
    }

    public boolean encode(String key, long value) {
        return set(key, value);
    }

    public boolean encode(String key, float value) {
        return set(key, value);
    }

    public boolean encode(String key, double value) {
        return set(key, value);
    }

    public boolean encode(String key, String value) {
        return set(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return set(key, value == null ? null : new HashSet<>(value));
    }

    public boolean encode(String key, byte[] value) {
        return set(key, value);
    }

    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return set(key, null);
        }
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, value.describeContents());
            return set(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    // ---- read ----

    private Object get(String key) {
        synchronized (values) {
            return key == null ? null : values.get(key);
        }
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public float decodeFloat(String key) {
        return decodeFloat(key, 0f);
    }

    public float decodeFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    public double decodeDouble(String key) {
        return decodeDouble(key, 0d);
    }

    public double decodeDouble(String key, double defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key) {
        return decodeStringSet(key, null);
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object v = get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defaultValue;
    }

    public byte[] decodeBytes(String key) {
        Object v = get(key);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        return decodeParcelable(key, tClass, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defaultValue) {
        byte[] bytes = decodeBytes(key);
        if (bytes == null || tClass == null) {
            return defaultValue;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            if (tClass == android.os.Bundle.class) {
                return (T) android.os.Bundle.CREATOR.createFromParcel(parcel);
            }
            Parcelable.Creator<T> creator =
                    (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            Log.e(TAG, "decodeParcelable " + key, e);
            return defaultValue;
        } finally {
            parcel.recycle();
        }
    }

    public boolean containsKey(String key) {
        return get(key) != null;
    }

    public String[] allKeys() {
        synchronized (values) {
            return values.isEmpty() ? null : values.keySet().toArray(new String[0]);
        }
    }

    public long count() {
        synchronized (values) {
            return values.size();
        }
    }

    public void removeValueForKey(String key) {
        set(key, null);
    }

    public void removeValuesForKeys(String[] keys) {
        synchronized (values) {
            for (String key : keys) {
                values.remove(key);
            }
            save();
        }
    }

    public void clearAll() {
        synchronized (values) {
            values.clear();
            save();
        }
    }

    public void sync() {
        save();
    }

    public void async() {
        save();
    }

    public void close() {
    }

    // ---- vendor helpers ----

    public boolean put(String key, boolean value) {
        return encode(key, value);
    }

    public boolean put(String key, int value) {
        return encode(key, value);
    }

    public boolean put(String key, long value) {
        return encode(key, value);
    }

    public boolean put(String key, String value) {
        return encode(key, value);
    }

    public boolean put(String key, Set<String> value) {
        return encode(key, value);
    }

    public boolean put(String key, Parcelable value) {
        return encode(key, value);
    }

    public boolean writeBoolean(String key, boolean value) {
        return encode(key, value);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public boolean encodeString(String key, String value) {
        return encode(key, value);
    }

    public boolean writeString(String key, String value) {
        return encode(key, value);
    }

    public String readString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return decodeBool(key);
    }

    // ---- SharedPreferences ----

    @Override
    public Map<String, ?> getAll() {
        synchronized (values) {
            return new HashMap<>(values);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return decodeStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return decodeInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return decodeLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return decodeFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return decodeBool(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return containsKey(key);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public Editor putString(String key, String value) {
        encode(key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        encode(key, values);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        encode(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        encode(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        encode(key, value);
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        encode(key, value);
        return this;
    }

    @Override
    public Editor remove(String key) {
        removeValueForKey(key);
        return this;
    }

    @Override
    public Editor clear() {
        clearAll();
        return this;
    }

    @Override
    public boolean commit() {
        return save();
    }

    @Override
    public void apply() {
    }

    // ---- file ----

    private static final int T_BOOL = 1, T_INT = 2, T_LONG = 3, T_FLOAT = 4, T_DOUBLE = 5,
            T_STRING = 6, T_SET = 7, T_BYTES = 8;

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                int type = in.readByte();
                Object v;
                switch (type) {
                    case T_BOOL: v = in.readBoolean(); break;
                    case T_INT: v = in.readInt(); break;
                    case T_LONG: v = in.readLong(); break;
                    case T_FLOAT: v = in.readFloat(); break;
                    case T_DOUBLE: v = in.readDouble(); break;
                    case T_STRING: v = new String(readBlob(in), "UTF-8"); break;
                    case T_SET:
                        int size = in.readInt();
                        Set<String> set = new HashSet<>();
                        for (int j = 0; j < size; j++) {
                            set.add(new String(readBlob(in), "UTF-8"));
                        }
                        v = set;
                        break;
                    case T_BYTES: v = readBlob(in); break;
                    default: throw new IOException("bad type " + type);
                }
                values.put(key, v);
            }
        } catch (IOException e) {
            MMKVHandler handler = gCallbackHandler;
            MMKVRecoverStrategic strategic = handler == null ? MMKVRecoverStrategic.OnErrorDiscard : handler.onMMKVCRCCheckFail(mmapID);
            Log.e(TAG, "load " + mmapID + " failed, " + strategic, e);
            if (strategic == MMKVRecoverStrategic.OnErrorDiscard) {
                values.clear();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean save() {
        synchronized (values) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
                out.writeInt(values.size());
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    out.writeUTF(e.getKey());
                    Object v = e.getValue();
                    if (v instanceof Boolean) { out.writeByte(T_BOOL); out.writeBoolean((Boolean) v); }
                    else if (v instanceof Integer) { out.writeByte(T_INT); out.writeInt((Integer) v); }
                    else if (v instanceof Long) { out.writeByte(T_LONG); out.writeLong((Long) v); }
                    else if (v instanceof Float) { out.writeByte(T_FLOAT); out.writeFloat((Float) v); }
                    else if (v instanceof Double) { out.writeByte(T_DOUBLE); out.writeDouble((Double) v); }
                    else if (v instanceof String) { out.writeByte(T_STRING); writeBlob(out, ((String) v).getBytes("UTF-8")); }
                    else if (v instanceof Set) {
                        out.writeByte(T_SET);
                        Set<String> set = (Set<String>) v;
                        out.writeInt(set.size());
                        for (String s : set) {
                            writeBlob(out, s.getBytes("UTF-8"));
                        }
                    } else { out.writeByte(T_BYTES); writeBlob(out, (byte[]) v); }
                }
            } catch (IOException e) {
                Log.e(TAG, "save " + mmapID + " failed", e);
                return false;
            }
            return tmp.renameTo(file);
        }
    }

    private static byte[] readBlob(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static void writeBlob(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    /** The one-argument read the game code calls: null when the key is absent. */
    public String getString(String key) {
        return getString(key, null);
    }
}
