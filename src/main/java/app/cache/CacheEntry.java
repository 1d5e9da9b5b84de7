/*
 * Bundles a key, a headers map, a file, a float ratio, two flags and a label into one object; the
 * constructor stores each argument as given, without checks, and the getters return those same
 * references.
 */
package app.cache;

import java.io.File;
import java.util.Map;

public class CacheEntry {
    /**
     * Raw Map type, so keys and values are unchecked and callers must cast what getHeaders
     * returns.
     */
    public Map headers;
    public String key;
    public File file;
    public float ratio;
    public boolean enabled;
    public boolean secure;
    public String label;

    public CacheEntry(String key, Map headers, boolean enabled, float ratio, boolean secure, File file, String label) {
        this.key = key;
        this.headers = headers;
        this.enabled = enabled;
        this.ratio = ratio;
        this.secure = secure;
        this.file = file;
        this.label = label;
    }

    public File getFile() {
        return this.file;
    }

    public Map getHeaders() {
        return this.headers;
    }

    public String getLabel() {
        return this.label;
    }

    public float getRatio() {
        return this.ratio;
    }

    public String getKey() {
        return this.key;
    }

    public boolean getSecure() {
        return this.secure;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
