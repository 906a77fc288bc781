// Part of the stand-in for the app's own server (backend): in-memory tables seeded from data/*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Db {
    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private long lastId = 1000;

    Db(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            try (Reader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
                JsonObject o = new JsonParser().parse(in).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    List<Map<String, Object>> rows = t(e.getKey());
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> m = (Map<String, Object>) value(row);
                        rows.add(m);
                        bumpIds(m);
                    }
                }
            }
        }
    }

    private void bumpIds(Map<String, Object> m) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if ((e.getKey().equals("id") || e.getKey().endsWith("_id") || e.getKey().endsWith("Id")) && e.getValue() != null) {
                try {
                    lastId = Math.max(lastId, Long.parseLong(String.valueOf(e.getValue())));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), value(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) {
                l.add(value(x));
            }
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && !p.getAsString().contains(".") && Math.abs(d) < 9e15) {
                return p.getAsLong();
            }
            return d;
        }
        return p.getAsString();
    }

    public synchronized List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized Map<String, Object> find(String table, String key, Object value) {
        String v = String.valueOf(value);
        for (Map<String, Object> row : t(table)) {
            if (v.equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        String v = String.valueOf(value);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : t(table)) {
            if (v.equals(String.valueOf(row.get(key)))) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized long nextId() {
        return ++lastId;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
