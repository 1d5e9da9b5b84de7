// Stand-in for Tencent MMKV (com.tencent:mmkv), whose native library does not load on the JVM: each id is kept in
// one Android SharedPreferences file; only the members the app calls. Like MMKV, a key keeps no type: a read of another
// type than the one written decodes the value's MMKV bytes as that type, or answers the default where they don't decode.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    private static Context context;
    private static String rootDir;

    private final String name;

    private MMKV(String name) {
        this.name = name;
    }

    /** The file of the process that initialized last: a store held from before a restart reads the new process's data. */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String initialize(Context ctx, String root) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        rootDir = root;
        new File(root).mkdirs();
        return root;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        String name = "mmkv_" + mmapID;
        return new MMKV(name);
    }

    public void clearAll() {
        prefs().edit().clear().commit();
    }

    /** Copies every entry of the given preferences into this store; returns how many were copied. */
    public int importFromSharedPreferences(SharedPreferences from) {
        Map<String, ?> all = from.getAll();
        SharedPreferences.Editor editor = prefs().edit();
        int count = 0;
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Set) {
                @SuppressWarnings("unchecked") Set<String> set = (Set<String>) v;
                editor.putStringSet(e.getKey(), set);
            } else continue;
            count++;
        }
        editor.commit();
        return count;
    }

    /** Size in bytes of the file that holds this store. */
    public long totalSize() {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(dir, name + ".xml").length();
    }

    // SharedPreferences
    @Override public Map<String, ?> getAll() { return prefs().getAll(); }
    @Override public String getString(String key, String defValue) {
        try { return prefs().getString(key, defValue); } catch (ClassCastException e) { return decode(key, 's', defValue); }
    }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs().getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) {
        try { return prefs().getInt(key, defValue); } catch (ClassCastException e) { return decode(key, 'i', defValue); }
    }
    @Override public long getLong(String key, long defValue) {
        try { return prefs().getLong(key, defValue); } catch (ClassCastException e) { return decode(key, 'l', defValue); }
    }
    @Override public float getFloat(String key, float defValue) {
        try { return prefs().getFloat(key, defValue); } catch (ClassCastException e) { return decode(key, 'f', defValue); }
    }
    @Override public boolean getBoolean(String key, boolean defValue) {
        try { return prefs().getBoolean(key, defValue); } catch (ClassCastException e) { return decode(key, 'b', defValue); }
    }

    /** The value of key as MMKV holds it (protobuf encoding: varint, little-endian float, length-prefixed UTF-8), read as
     *  type s(tring), i(nt), l(ong), f(loat) or b(oolean) as MMKV's CodedInputData reads it; def where those bytes end early. */
    @SuppressWarnings("unchecked")
    private <T> T decode(String key, char type, T def) {
        Object v = prefs().getAll().get(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (v instanceof Boolean) out.write((Boolean) v ? 1 : 0);
        else if (v instanceof Integer || v instanceof Long) varint(out, ((Number) v).longValue());
        else if (v instanceof Float) for (int i = 0, f = Float.floatToRawIntBits((Float) v); i < 32; i += 8) out.write(f >>> i);
        else if (v instanceof String) {
            byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
            varint(out, s.length);
            out.write(s, 0, s.length);
        }
        byte[] b = out.toByteArray();
        int[] pos = {0};
        try {
            switch (type) {
                case 's':
                    int n = (int) varint(b, pos);
                    return n < 0 || n > b.length - pos[0] ? def : (T) new String(b, pos[0], n, StandardCharsets.UTF_8);
                case 'i': return (T) Integer.valueOf((int) varint(b, pos));
                case 'l': return (T) Long.valueOf(varint(b, pos));
                case 'b': return (T) Boolean.valueOf(varint(b, pos) != 0);
                default: return (T) Float.valueOf(Float.intBitsToFloat((b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | b[3] << 24));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return def;
        }
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        for (; (v & ~0x7fL) != 0; v >>>= 7) out.write((int) (v & 0x7f) | 0x80);
        out.write((int) v);
    }

    private static long varint(byte[] b, int[] pos) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte x = b[pos[0]++];
            v |= (long) (x & 0x7f) << shift;
            if (x >= 0) return v;
        }
    }
    @Override public boolean contains(String key) { return prefs().contains(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs().registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs().unregisterOnSharedPreferenceChangeListener(l); }

    // Editor: like MMKV, every write is stored at once
    @Override public Editor putString(String key, String value) { prefs().edit().putString(key, value).commit(); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { prefs().edit().putStringSet(key, values).commit(); return this; }
    @Override public Editor putInt(String key, int value) { prefs().edit().putInt(key, value).commit(); return this; }
    @Override public Editor putLong(String key, long value) { prefs().edit().putLong(key, value).commit(); return this; }
    @Override public Editor putFloat(String key, float value) { prefs().edit().putFloat(key, value).commit(); return this; }
    @Override public Editor putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).commit(); return this; }
    @Override public Editor remove(String key) { prefs().edit().remove(key).commit(); return this; }
    @Override public Editor clear() { prefs().edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
