// Stand-in for the portal's web API: its in-memory data, seeded from stubs/api/seed.json (or the
// file named by the system property portal.seed). Tables by name, each row a JSON object with an
// integer "id"; sessions map a session id to the id of a row of "users".
package portal;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Store {
    private static final Type TABLES = new TypeToken<Map<String, List<Map<String, Object>>>>() {
    }.getType();

    private Map<String, List<Map<String, Object>>> tables;
    private final Map<String, Object> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Store() {
        reset();
    }

    /** Reloads the seed and ends every session. */
    public synchronized void reset() {
        Path seed = Path.of(System.getProperty("portal.seed", "stubs/api/seed.json"));
        try (Reader in = Files.newBufferedReader(seed)) {
            tables = ApiServer.GSON.fromJson(in, TABLES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        files.clear();
        // the contents of the seeded saved files
        for (Map<String, Object> file : table("file_contents")) {
            files.put(String.valueOf(file.get("path")), String.valueOf(file.get("text")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Uploaded and exported files by path (imports/..., exports/...). */
    public synchronized Map<String, byte[]> files() {
        return files;
    }

    /** The live rows of a table (an empty one is made when the seed has none). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The row with the id (a number or its text), or null. */
    public synchronized Map<String, Object> find(String table, Object id) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get("id"), id)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose key holds the value (see same). */
    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(key), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Gives the row the next id and adds it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        long id = 0;
        for (Map<String, Object> r : table(table)) {
            id = Math.max(id, (long) num(r.get("id")));
        }
        row.put("id", id + 1);
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, Object id) {
        return table(table).removeIf(row -> same(row.get("id"), id));
    }

    /** Opens a session for the user under the id (a new one when null) and returns the id. */
    public synchronized String openSession(Map<String, Object> user, String id) {
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        sessions.put(id, user.get("id"));
        user.put("api_session_id", id);
        return id;
    }

    /** The user row of an open session, or null. */
    public synchronized Map<String, Object> session(String id) {
        Object userId = sessions.get(id);
        return userId == null ? null : find("users", userId);
    }

    public synchronized void closeSession(String id) {
        sessions.remove(id);
    }

    /** Equal as numbers when both read as numbers ("3" and 3), else as text. */
    public static boolean same(Object a, Object b) {
        Double x = number(a);
        Double y = number(b);
        if (x != null && y != null) {
            return x.doubleValue() == y.doubleValue();
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    /** A number or numeric text as a double, anything else as 0. */
    public static double num(Object value) {
        Double n = number(value);
        return n == null ? 0 : n;
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? null : Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
