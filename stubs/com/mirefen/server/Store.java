/*
 * Project stand-in for the app's HTTP API server, written from the app's calls
 * (the API contract in the project's API notes) -- not the real server.
 */
package com.mirefen.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory data: tables of records (Gson objects whose fields are JSON strings, ids too),
 * loaded from the seed file, plus sessions, stored images and HTML pages.
 * Every action runs while the server holds this object's lock.
 */
public class Store {
    /** The seed file, relative to the working directory. */
    public static final String SEED = "stubs/seed.json";

    private final Path seed = Paths.get(SEED);
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // sn -> user_id
    private final Set<String> replaced = new HashSet<>();           // sns replaced by a newer login
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, Integer> serials = new HashMap<>();
    private int fileCounter;   // not reset, so a name is never reused for other content

    public Store() {
        reset();
    }

    /** Reloads the seed and clears sessions, images and pages. */
    public synchronized void reset() {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seed.toAbsolutePath(), e);
        }
        tables.clear();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;   // e.g. the "_comment" entry
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
        sessions.clear();
        replaced.clear();
        images.clear();
        pages.clear();
        serials.clear();
    }

    // ---- tables ----

    /** The live rows of a table (created empty if absent). */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row whose idKey equals id, or null. */
    public synchronized JsonObject find(String table, String idKey, String id) {
        if (id == null) return null;
        for (JsonObject row : table(table)) {
            if (id.equals(text(row, idKey))) return row;
        }
        return null;
    }

    /** Like find, but an unknown id gives ApiException "1018" "数据不存在". */
    public synchronized JsonObject need(String table, String idKey, String id) throws ApiException {
        JsonObject row = find(table, idKey, id == null ? null : id.trim());
        if (row == null) throw new ApiException("1018", "数据不存在");
        return row;
    }

    /** Max numeric idKey in the table + 1 ("1" for an empty table). */
    public synchronized String nextId(String table, String idKey) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(text(row, idKey)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** A field of a record as a string: "" if absent or null (an array/object gives its JSON text). */
    public static String text(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A unique serial number: prefix + yyyyMMdd + 3-digit sequence, e.g. "AZ20261212001". */
    public synchronized String serial(String prefix) {
        String base = prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        while (true) {
            int n = serials.merge(base, 1, Integer::sum);
            String s = base + String.format("%03d", n);
            if (!serialUsed(s)) return s;
        }
    }

    private boolean serialUsed(String s) {
        for (List<JsonObject> rows : tables.values()) {
            for (JsonObject row : rows) {
                if (s.equals(text(row, "serial_number"))) return true;
            }
        }
        return false;
    }

    // ---- sessions ----

    /** Starts a session for the user: a new random sn; the user's previous sns become "replaced". */
    public synchronized String newSession(String userId) {
        sessions.entrySet().removeIf(e -> {
            if (!e.getValue().equals(userId)) return false;
            replaced.add(e.getKey());
            return true;
        });
        String sn = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sn, userId);
        return sn;
    }

    /** The user_id of a current session, or null. */
    public synchronized String sessionUser(String sn) {
        return sn == null ? null : sessions.get(sn);
    }

    /** Whether the sn was replaced by a newer login of its user. */
    public synchronized boolean isReplaced(String sn) {
        return sn != null && replaced.contains(sn);
    }

    /** Forgets a session (logout). */
    public synchronized void endSession(String sn) {
        sessions.remove(sn);
    }

    // ---- images and pages ----

    /**
     * Decodes a Base64 image leniently (whitespace, line breaks, an optional "data:...;base64," prefix,
     * URL-safe letters) and stores it. Returns its file name, e.g. "img7.jpg" (".png" for PNG data).
     */
    public synchronized String saveImage(String base64) throws ApiException {
        byte[] bytes = null;
        if (base64 != null) {
            String s = base64.trim();
            int comma = s.indexOf(',');
            if (s.startsWith("data:") && comma > 0) s = s.substring(comma + 1);
            s = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            try {
                bytes = Base64.getMimeDecoder().decode(s);
            } catch (IllegalArgumentException e) {
                bytes = null;
            }
        }
        if (bytes == null || bytes.length == 0) throw new ApiException("1", "图片数据无效");
        String name = "img" + (++fileCounter) + (isPng(bytes) ? ".png" : ".jpg");
        images.put(name, bytes);
        return name;
    }

    /** A stored image's bytes, or null. */
    public synchronized byte[] image(String name) {
        return images.get(name);
    }

    /** Stores an HTML page; returns its name, e.g. "page3.html". */
    public synchronized String savePage(String html) {
        String name = "page" + (++fileCounter) + ".html";
        pages.put(name, html);
        return name;
    }

    /** A stored page's HTML, or null. */
    public synchronized String page(String name) {
        return pages.get(name);
    }

    static boolean isPng(byte[] b) {
        return b.length >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }
}
