// Part of the stand-in for the app's own server (backend): one parsed request.
package backend;

import java.util.Map;

public final class Req {
    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files;
    public final Map<String, String> fileNames;
    public final Backend backend;
    public final Db db;
    final String host;
    private final String[] segs;

    Req(Backend backend, String path, String prefix, String host, Map<String, String> params,
        Map<String, byte[]> files, Map<String, String> fileNames) {
        this.backend = backend;
        this.db = backend.db;
        this.path = path;
        this.host = host;
        this.params = params;
        this.files = files;
        this.fileNames = fileNames;
        String rest = prefix == null ? "" : path.substring(prefix.length());
        this.segs = rest.isEmpty() ? new String[0] : rest.split("/");
    }

    public String p(String k) {
        return params.get(k);
    }

    public String p(String k, String def) {
        String v = params.get(k);
        return v == null || v.isEmpty() ? def : v;
    }

    public int i(String k, int def) {
        try {
            return Integer.parseInt(params.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long l(String k, long def) {
        try {
            return Long.parseLong(params.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public double d(String k, double def) {
        try {
            return Double.parseDouble(params.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public String seg(int i) {
        return i >= 0 && i < segs.length ? segs[i] : null;
    }

    /** The root under which this request reached the server, e.g. "http://127.0.0.1:8080/". */
    String base() {
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + backend.port() : host) + "/";
    }
}
