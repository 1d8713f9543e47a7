/*
 * Keeps one process-wide store, made by open and read through cache(), holding typed key-values in
 * the private sdk_cache preferences and files in a folder it creates. Small values go through
 * saveObject and the typed getters, which fall back to a default on a type mismatch. Files are
 * opened as streams or read whole as UTF-8 text, from the folder or, with asset set, from the
 * app's assets. requestUrl queues a form POST on the instance's own two-thread pool, writes the
 * answer into the folder and reports back through CacheCallback. cache() returns null until open
 * has run.
 */
package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.async.AsyncExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Key-values (SharedPreferences) and files under the cache folder given to SdkEnv.onCreate.
 * A flag named asset reads the app's assets instead of the cache folder.
 */
public final class SdkCache {

    public interface CacheCallback {
        void onSuccess(int code, String path);

        void onFailure(int code);
    }

    /**
     * Replaced by open only when the context or folder changes, so repeated calls with the same
     * arguments keep one instance, its preferences and its pool.
     */
    private static SdkCache instance;

    private final Context context;
    private final File dir;
    private final SharedPreferences prefs;
    /**
     * Each instance has its own two-thread pool, so at most two requests of one instance run at
     * once and later ones wait.
     */
    private final AsyncExecutor executor = new AsyncExecutor(2);

    private SdkCache(Context context, File dir) {
        this.context = context;
        this.dir = dir;
        this.prefs = context.getSharedPreferences("sdk_cache", Context.MODE_PRIVATE);
        // The mkdirs result is ignored; if the folder cannot be made, later file reads and
        // requestUrl fail through their IOException paths instead.
        dir.mkdirs();
    }

    static synchronized void open(Context context, File dir) {
        // The context is compared by identity and the folder by File.equals, so a new File built
        // again from the same parent and name still matches and keeps the instance.
        if (instance == null || instance.context != context || !instance.dir.equals(dir)) {
            instance = new SdkCache(context, dir);
        }
    }

    public static SdkCache cache() {
        return instance;
    }

    public void saveObject(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only Integer, Long, Boolean and Float keep their type; any other object, a Double or
        // String included, is stored as its toString(), and null removes the key. Example:
        // saveObject("n", 1.5) stores the text "1.5", so getInt("n", 0) then returns 0 through its
        // ClassCastException branch.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter right after already sees the value.
        editor.apply();
    }

    /**
     * A key stored under another type, such as a string, yields def instead of throwing.
     */
    public int getInt(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    /**
     * Returns null both for a missing key and for one stored under a non-string type.
     */
    public String getText(String key) {
        try {
            return prefs.getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * True for a value of any stored type, so it can be true while getText returns null.
     */
    public boolean hasObject(String key) {
        return prefs.contains(key);
    }

    private File file(String name) {
        return new File(dir, name);
    }

    public InputStream openCache(String name, boolean asset) throws IOException {
        // Asset names are relative to the assets root, cache names to dir; the caller closes the
        // stream unless it hands it to readText(InputStream), which closes it.
        return asset ? context.getAssets().open(name) : new FileInputStream(file(name));
    }

    public String makeUri(String name, boolean asset) {
        // Builds the string only; it does not check that the file or asset exists.
        return asset ? "file:///android_asset/" + name : Uri.fromFile(file(name)).toString();
    }

    // The text of a cached file (or asset); on a missing or unreadable one, "" when
    // emptyOnError is set, else null.
    public String readText(String name, boolean emptyOnError, boolean asset) {
        try {
            // A missing file fails at open, a read error inside readText(InputStream); both end in
            // the IOException branch.
            return readText(openCache(name, asset));
        } catch (IOException e) {
            SdkLog.log("cache#read " + name + " : " + e.getMessage());
            return emptyOnError ? "" : null;
        }
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8, closing the stream even when
     * reading fails.
     */
    public static String readText(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    private static void copy(InputStream is, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Loops until read returns -1 at end of stream, writing only the n bytes just read.
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * POSTs the form off the main thread, its values as the caller encoded them, and saves the
     * answer to the cache file "req_" + id (a fresh temporary file when id is negative). The
     * callback runs on the worker
     * thread: onSuccess(http code, file path) for a 2xx answer, onFailure(http code, or -1 when
     * the request could not be made) otherwise. With keepOld set, a failed request still
     * succeeds with the file saved by an earlier one.
     */
    public void requestUrl(final int id, final String url, final Map<String, String> form,
                           final boolean keepOld, final CacheCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                File out = null;
                try {
                    // The target is picked before the request so the fallback after the catch can
                    // reuse or delete it; createTempFile makes an empty file in dir at once.
                    out = id >= 0 ? file("req_" + id) : File.createTempFile("req_", ".tmp", dir);
                    StringBuilder body = new StringBuilder();
                    if (form != null) {
                        for (Map.Entry<String, String> e : form.entrySet()) {
                            if (body.length() > 0) body.append('&');
                            // Joins entries as key=value with '&' and no escaping, in the map's
                            // iteration order; a null value becomes empty. Example: {a=1, b=null}
                            // gives a=1&b=.
                            body.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    byte[] data = body.toString().getBytes("UTF-8");
                    // The fixed length is the UTF-8 byte count, not the character count, so a
                    // multi-byte value still matches the Content-Length sent.
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream os = conn.getOutputStream();
                    os.write(data);
                    os.close();
                    // A 4xx or 5xx status is returned here rather than thrown, so it reaches the
                    // fallback with code set to that status.
                    code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // Downloads into name.part and renames onto out only after the whole body
                        // arrived, so a broken download never replaces the file an earlier request
                        // saved.
                        File tmp = new File(dir, out.getName() + ".part");
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(tmp);
                        try {
                            copy(is, fos);
                        } finally {
                            fos.close();
                            is.close();
                        }
                        // A failed rename throws into the catch, so keepOld can still fall back to
                        // the earlier file.
                        if (!tmp.renameTo(out)) throw new IOException("cannot save " + out);
                        conn.disconnect();
                        callback.onSuccess(code, out.getAbsolutePath());
                        return;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    SdkLog.log("cache#request " + url + " : " + e.getMessage());
                }
                // Fallback: with keepOld, a fixed id and an existing file, the old file is
                // reported as a success along with the failing code. Example: id 3, server answers
                // 500, req_3 exists, so the call is onSuccess(500, path of req_3).
                if (keepOld && id >= 0 && out != null && out.exists()) {
                    callback.onSuccess(code, out.getAbsolutePath());
                } else {
                    // Only a temporary file from a negative id is deleted; a fixed-id file stays
                    // even when keepOld is off.
                    if (id < 0 && out != null) out.delete();
                    callback.onFailure(code);
                }
            }
        });
    }
}
